/*
 * Wraps one private SharedPreferences file per name. Values are strings, a missing key reads as ""
 * or the given default, and save writes synchronously with commit.
 */
package com.selvirix.ledong.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以名字分组的本地键值存储
 */
public class LocalDataBase {
	private final SharedPreferences preferences;

	public LocalDataBase(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return preferences.getString(key, "");
	}

	public String get(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void save(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
