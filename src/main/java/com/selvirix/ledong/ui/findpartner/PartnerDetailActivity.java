/*
 * Reuses the coach detail screen for partners, changing only the center title text to "陪练详情" after
 * the parent's view setup; startIntent launches it with optional extras.
 */
package com.selvirix.ledong.ui.findpartner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;

public class PartnerDetailActivity extends CoachDetailActivity {
	@Override
	protected void initViews() {
		// Runs first so the parent's setup cannot overwrite the new title.
		super.initViews();
		((TextView) findViewById(R.id.coach_detail_base_tv_center)).setText("陪练详情");
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		// CLEAR_TOP clears any activities above an existing instance in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, PartnerDetailActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
