/*
 * Generic response wrapper whose body type comes from the subclass or from a Gson TypeToken.
 */
package com.selvirix.ledong.entity;

/**
 * 带 body 的接口返回，body 的类型由调用方给出
 */
public class BaseEntityBody<T> extends EntityBase {
	public T body;
}
