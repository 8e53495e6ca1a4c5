/*
 * Root of every response, holding only the header with the result code.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 所有接口返回的基类，只含头部
 */
public class EntityBase implements Serializable {
	public EntityHeader head;
}
