/*
 * Reuses the whole partner list screen unchanged and only adds a launcher, which, unlike the
 * detail screens, sets no intent flags.
 */
package com.selvirix.ledong.ui.findcoach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvirix.ledong.ui.findpartner.PartnerListActivity;

/**
 * 教练列表（isPartner 为 true 时为陪练列表）
 */
public class CoachListActivity extends PartnerListActivity {
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, CoachListActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
