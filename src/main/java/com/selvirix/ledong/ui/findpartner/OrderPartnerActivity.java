/*
 * Reuses the coach ordering screen for partners, changing only one thing: the coach_order_rdo_two
 * view is hidden after the parent's view setup; startIntent launches it with optional extras.
 */
package com.selvirix.ledong.ui.findpartner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvirix.ledong.R;
import com.selvirix.ledong.ui.findcoach.OrderCoachActivity;

public class OrderPartnerActivity extends OrderCoachActivity {
	@Override
	protected void initViews() {
		// The parent setup runs first so the hide is applied after it and is not undone by it.
		super.initViews();
		findViewById(R.id.coach_order_rdo_two).setVisibility(View.GONE);
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		// CLEAR_TOP clears any activities above an existing instance in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, OrderPartnerActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
