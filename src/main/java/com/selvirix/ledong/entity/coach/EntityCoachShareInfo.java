/*
 * Share content for an order: title, text, link and thumbnail.
 */
package com.selvirix.ledong.entity.coach;

import java.io.Serializable;

/**
 * 订单的分享内容
 */
public class EntityCoachShareInfo implements Serializable {
	public String title;
	public String detail;
	public String url;
	public String head_pic_url;
}
