/*
 * Response to phone-number registration, whose body holds the new user id.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 注册（手机号登录）的返回
 */
public class EntityRegister extends BaseEntityBody<EntityRegister.EntityRegisterBody> {
	public static class EntityRegisterBody implements Serializable {
		public String uid;
	}
}
