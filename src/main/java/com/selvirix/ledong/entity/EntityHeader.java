/*
 * Result header shared by every response.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 接口返回的头部：retCode 为 0 表示成功，其它值由 retMsg 说明
 */
public class EntityHeader implements Serializable {
	public int retCode;
	public String retMsg;
}
