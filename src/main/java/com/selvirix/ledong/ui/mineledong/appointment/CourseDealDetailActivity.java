/*
 * Same order detail screen; only loading and cancelling go through the _311 deal calls. Buttons,
 * states and the reload on resume are inherited.
 */
package com.selvirix.ledong.ui.mineledong.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvirix.ledong.api.BaseCallback;

/**
 * 课程订单详情（deal_id），走 deal2 的接口
 */
public class CourseDealDetailActivity extends OrderDetailActivity {

	@Override
	protected void loadDeal(BaseCallback callback) {
		mDealApi.getDealInfo_311(dealId, callback);
	}

	@Override
	protected void cancelDeal(BaseCallback callback) {
		// Called by the inherited cancel button. On success the parent reloads the deal.
		mDealApi.cancelTrainDeal_311(dealId, callback);
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, CourseDealDetailActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
