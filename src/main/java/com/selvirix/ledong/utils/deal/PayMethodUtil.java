package com.selvirix.ledong.utils.deal;

/**
 * 支付方式页带到支付结果页的信息
 */
public class PayMethodUtil {
	/** 订单是否可以分享，"1" 为可以 */
	public static String share_info;
}
