/*
 * Body of a create-order response.
 */
package com.selvirix.ledong.entity.training;

import java.io.Serializable;

/**
 * 新建的订单号
 */
public class EntityCreateDealBody implements Serializable {
	public String deal_id;
}
