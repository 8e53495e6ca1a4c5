/*
 * Coach list page whose avatar paths are relative to pic_fix.
 */
package com.selvirix.ledong.entity.resp;

import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityCoach;

import java.io.Serializable;
import java.util.List;

/**
 * 教练列表：sum 为总数，pic_fix 为头像地址的前缀
 */
public class EntityCoachBodyList extends BaseEntityBody<EntityCoachBodyList.EntityJsonCoach> {
	public static class EntityJsonCoach implements Serializable {
		public int sum;
		/**
		 * Prefix for coach avatar paths, in the same way MyLedongFragment joins pic_fix and
		 * head_pic_url.
		 */
		public String pic_fix;
		public List<EntityCoach> coachlist;
	}
}
