/*
 * Wrapper around the push message list.
 */
package com.selvirix.ledong.entity.message;

import java.io.Serializable;
import java.util.List;

/**
 * 推送消息列表
 */
public class EntityNotificationsBody implements Serializable {
	public List<EntityNotifications> msg_list;
}
