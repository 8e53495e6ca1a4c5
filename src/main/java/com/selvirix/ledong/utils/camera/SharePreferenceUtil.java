package com.selvirix.ledong.utils.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以名字分组的 SharedPreferences
 */
public class SharePreferenceUtil {
	private final SharedPreferences preferences;

	public SharePreferenceUtil(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
