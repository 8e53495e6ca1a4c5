/*
 * Entry classes for today's meals and today's training on the fat-loss page.
 */
package com.selvirix.ledong.entity.thin;

import java.io.Serializable;

/**
 * 减脂首页中的今日饮食与今日训练
 */
public class EntityThinMainPage implements Serializable {
	public static class TodayFoodEntity implements Serializable {
		/**
		 * One meal entry, typed by punch sub-type.
		 */
		public static class ListEntity implements Serializable {
			/** 打卡类型（punch_sub_type） */
			public String type;
			public String name;
		}
	}

	/**
	 * Planned training entries for today.
	 */
	public static class TodayPlanEntity implements Serializable {
		public static class ListEntity implements Serializable {
			public String punch_id;
			public String name;
			/**
			 * Punch time, kept as a string.
			 */
			public String punch_time;
		}
	}
}
