/*
 * One coach-booking or course order, read only through its getters.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 用户的一个约教练订单
 */
public class EntityUserDeal implements Serializable {
	private String deal_id;
	private String coach_name;
	private String coach_level;
	private String coach_train_age;
	private String coach_head_pic_url_full_path;
	/** 1 待确认，2 待付款，3 已完成，4 已取消 */
	private String deal_state;
	/** 金额，单位分 */
	private String price;
	/**
	 * Course name for SKU orders.
	 */
	private String course_name;
	/** CreateDealDialog 的订单类型：1 约教练，4 课程（SKU） */
	private String deal_type;
	/** 课程（SKU）的 id */
	private String sub_id;

	/**
	 * All getters return the raw strings unchanged, so callers must parse any numbers themselves.
	 */
	public String getDeal_id() {
		return deal_id;
	}

	public String getCoach_name() {
		return coach_name;
	}

	public String getCoach_level() {
		return coach_level;
	}

	public String getCoach_train_age() {
		return coach_train_age;
	}

	public String getCoach_head_pic_url_full_path() {
		return coach_head_pic_url_full_path;
	}

	public String getDeal_state() {
		return deal_state;
	}

	public String getPrice() {
		return price;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getDeal_type() {
		return deal_type;
	}

	public String getSub_id() {
		return sub_id;
	}
}
