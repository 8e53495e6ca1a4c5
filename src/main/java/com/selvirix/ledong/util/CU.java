/*
 * Sets up WebViews the same way across the app and forwards screen launches to CommonUtil.
 */
package com.selvirix.ledong.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 网页与页面跳转的公共设置
 */
public class CU {
	/**
	 * 网页的设置：启用 js 与本地存储，ua 后加上 " ledong/android/版本号"
	 */
	public static void initWebView(WebView web, Context context) {
		// Drops the JavaScript interface registered under this name before scripts are enabled.
		web.removeJavascriptInterface("searchBoxJavaBridge_");
		WebSettings setting = web.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setSavePassword(false);
		try {
			// The app's versionName is appended to the existing user agent; if the package lookup
			// fails, the user agent stays unchanged.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			setting.setUserAgentString(setting.getUserAgentString() + " ledong/android/" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as CommonUtil.startIntent, with the activity as the context.
	 */
	public static void startIntent(Activity activity, Bundle bundle, Class<?> cls) {
		CommonUtil.startIntent(activity, bundle, cls);
	}
}
