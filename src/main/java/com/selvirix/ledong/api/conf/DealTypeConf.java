/*
 * Order-type codes sent as deal_type to choose the payment-result banner.
 */
package com.selvirix.ledong.api.conf;

/**
 * 支付结果页广告按订单类型区分
 */
public class DealTypeConf {
	public static final String COACH_DEAL_TYPE = "1";
	public static final String SKU_DEAL_TYPE = "4";
}
