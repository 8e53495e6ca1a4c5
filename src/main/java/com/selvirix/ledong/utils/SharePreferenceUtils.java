/*
 * Reads and writes strings in one private preferences file named "ledong".
 */
package com.selvirix.ledong.utils;

import android.content.Context;

/**
 * 应用的默认 SharedPreferences 读写
 */
public class SharePreferenceUtils {
	private static final String NAME = "ledong";

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously before returning; its result is ignored.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// Missing keys read as "".
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
