/*
 * Same redirect, reading the course id from the spu_id extra instead.
 */
package com.selvirix.ledong.ui.course;

/**
 * 网页链接打开的课程详情（spu_id 即课程的 train_id）
 */
public class SPUDetailActivity extends SKUDetailActivity {
	@Override
	protected String idKey() {
		return "spu_id";
	}
}
