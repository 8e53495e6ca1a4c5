package com.selvirix.ledong.utils.deal;

/**
 * 支付方式页带到支付结果页的信息
 */
public class PayMethodUtil {
	/** 订单的分享文案，为空时不显示分享 */
	public static String share_info;
}
