package com.selvirix.ledong.interfaces.coupon;

import com.selvirix.ledong.api.BaseCallback;

/**
 * 优惠券接口
 */
public interface ICoupon {
	/**
	 * @param coach_id   只取可用于该教练的券，null 为不限
	 * @param deal_price 只取满足该订单金额的券，null 为不限
	 * @param page       页码，从 1 开始
	 * @param num        每页条数
	 * @param state      券的状态，0 为可用
	 */
	void getCouponList(String coach_id, String deal_price, int page, int num, int state, BaseCallback callback);
}
