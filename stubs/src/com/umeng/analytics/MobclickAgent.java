/*
 * Stand-in for Umeng's analytics SDK (a vendor service that can't be had): records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportError(Context context, Throwable e) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
