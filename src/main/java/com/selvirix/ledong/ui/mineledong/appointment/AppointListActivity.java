/*
 * Keeps all the list behaviour of AppointListActivityOld and adds a launcher whose clear-top flag
 * reuses an instance already in the task.
 */
package com.selvirix.ledong.ui.mineledong.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 订单列表：全部、待付款、待确认
 */
public class AppointListActivity extends AppointListActivityOld {
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, AppointListActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
