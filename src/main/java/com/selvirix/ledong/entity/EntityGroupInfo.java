/*
 * Response body giving the group chat id tied to an order.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 订单对应的群聊
 */
public class EntityGroupInfo implements Serializable {
	public GroupInfo group_info;

	public static class GroupInfo implements Serializable {
		public String group_id;
	}
}
