/*
 * Page of partners with a string total.
 */
package com.selvirix.ledong.entity.partner;

import java.io.Serializable;
import java.util.List;

/**
 * 陪练列表的一页：sum 为总数
 */
public class EntityGroupPartner implements Serializable {
	public String sum;
	public List<EntityPartner> coachlist;
}
