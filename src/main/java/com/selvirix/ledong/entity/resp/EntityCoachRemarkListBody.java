/*
 * Impressions available when rating a coach, delivered as one delimited string.
 */
package com.selvirix.ledong.entity.resp;

import com.selvirix.ledong.entity.BaseEntityBody;

import java.io.Serializable;

/**
 * 评价教练时可选的印象，remark_list 以 "||" 分隔
 */
public class EntityCoachRemarkListBody extends BaseEntityBody<EntityCoachRemarkListBody.RemarkList> {
	public RemarkList getBody() {
		return body;
	}

	public static class RemarkList implements Serializable {
		private String remark_list;

		/**
		 * Returns the raw string, for example "patient||punctual", and leaves splitting to the
		 * caller.
		 */
		public String getRemark_list() {
			return remark_list;
		}
	}
}
