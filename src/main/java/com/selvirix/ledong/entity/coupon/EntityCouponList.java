/*
 * Paged coupon list response.
 */
package com.selvirix.ledong.entity.coupon;

import com.selvirix.ledong.entity.BaseEntityBody;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券列表：sum 为总数
 */
public class EntityCouponList extends BaseEntityBody<EntityCouponList.EntityCouponBody> {
	public static class EntityCouponBody implements Serializable {
		/**
		 * Total number of coupons, kept as a string.
		 */
		public String sum;
		public List<EntityCoupon> coupon_list;
	}

	public static class EntityCoupon implements Serializable {
		public String coupon_id;
		public String card_name;
		/** 面值，单位分 */
		public String card_value;
		public String card_type;
		/**
		 * Expiry time, kept as a string.
		 */
		public String end_time;
	}
}
