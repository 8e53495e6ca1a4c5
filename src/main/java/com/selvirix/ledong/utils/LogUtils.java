/*
 * Sends log lines to the Android log under a single tag.
 */
package com.selvirix.ledong.utils;

import android.util.Log;

/**
 * 日志工具，统一使用一个 tag
 */
public class LogUtils {
	private static final String TAG = "ledong";

	public static void d(String msg) {
		// String.valueOf turns a null message into "null" before logging.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
