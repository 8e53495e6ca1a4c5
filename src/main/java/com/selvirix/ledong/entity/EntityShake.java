/*
 * Paged coach list returned by shaking the phone.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 摇一摇的结果：sum 为符合条件的总数，num 为本页条数
 */
public class EntityShake extends BaseEntityBody<EntityShake.ShakeBody> {
	public static class ShakeBody implements Serializable {
		/**
		 * For example, sum 42 and num 10 means the current page holds 10 of 42 matches.
		 */
		public int sum;
		public int num;
		public List<EntityCoach> coachlist;
	}
}
