/*
 * Same list screen as AppointListActivity under its own class, with a launcher that reuses an
 * existing instance through clear-top.
 */
package com.selvirix.ledong.ui.mineledong.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 我的预约：与订单列表相同
 */
public class MineAppointmentActivity extends AppointListActivity {
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MineAppointmentActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
