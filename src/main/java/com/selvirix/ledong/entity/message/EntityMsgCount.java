/*
 * Count of unread messages.
 */
package com.selvirix.ledong.entity.message;

import java.io.Serializable;

/**
 * 未读消息数
 */
public class EntityMsgCount implements Serializable {
	public int msg_count;
}
