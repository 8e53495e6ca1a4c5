/*
 * Opens the CourseDetailActivity screen under its own class, with all behaviour inherited and only
 * a launcher added.
 */
package com.selvirix.ledong.ui.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 系列课详情（train_id），与训练课详情相同
 */
public class TrainDetailActivity extends CourseDetailActivity {
	/**
	 * Bundle extras, if any, are copied into the intent.
	 */
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, TrainDetailActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
