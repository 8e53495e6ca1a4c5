/*
 * Paged training course list with a string total.
 */
package com.selvirix.ledong.entity.training;

import java.io.Serializable;
import java.util.List;

/**
 * 训练课列表的一页：sum 为总数
 */
public class EntityTrainingBody implements Serializable {
	public String sum;
	public List<EntityTrainingBodyList> coachlist;
}
