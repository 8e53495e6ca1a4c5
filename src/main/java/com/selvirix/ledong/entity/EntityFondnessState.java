/*
 * Response telling whether the user has already picked favourite sports.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 是否已选择喜欢的运动：status 为 0 表示还没选
 */
public class EntityFondnessState extends BaseEntityBody<EntityFondnessState.State> {
	public static class State implements Serializable {
		public int status;
	}
}
