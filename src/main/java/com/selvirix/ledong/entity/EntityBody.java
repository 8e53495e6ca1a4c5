/*
 * Response body of a verification-code send, carrying only the session number.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 发送验证码的返回：本次验证码的会话号
 */
public class EntityBody implements Serializable {
	/**
	 * Session number of this code, which later checks refer back to.
	 */
	public int vssid;
}
