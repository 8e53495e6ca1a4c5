/*
 * Copies the id found under idKey() into the train_id extra before the parent's onCreate runs, so
 * the course detail screen loads that course.
 */
package com.selvirix.ledong.ui.course;

import android.os.Bundle;

import com.selvirix.ledong.ui.training.CourseDetailActivity;

/**
 * 网页链接打开的课程详情（sku_id 即课程的 train_id）
 */
public class SKUDetailActivity extends CourseDetailActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("train_id", getIntent().getStringExtra(idKey()));
		super.onCreate(savedInstanceState);
	}

	protected String idKey() {
		return "sku_id";
	}
}
