/*
 * One push message and the page it opens.
 */
package com.selvirix.ledong.entity.message;

import java.io.Serializable;

/**
 * 一条推送消息：skip_type 为跳转的页面（MessageApi.SKIP_*），skip_value 为跳转用的 id 或链接
 */
public class EntityNotifications implements Serializable {
	public String msg_id;
	public String title;
	public String content;
	public String tips;
	public int skip_type;
	/**
	 * Read together with skip_type, since it is either an id or a link.
	 */
	public String skip_value;
}
