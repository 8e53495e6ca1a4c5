/*
 * Hands out image loaders that cache into an images folder under the app cache dir, either one
 * shared instance or a fresh one with its own placeholder.
 */
package com.selvirix.ledong.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片加载工具的获取
 */
public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	public static String getCacheRoot(Context context) {
		return context.getCacheDir().getAbsolutePath() + "/images";
	}

	/**
	 * 全局共用的图片加载工具
	 */
	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		// Built once with the application context, so the shared loader does not hold on to the
		// calling screen; synchronized so two first calls make one instance.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext(), getCacheRoot(context));
		}
		return bitmapUtils;
	}

	/**
	 * 新的加载工具，加载中和加载失败时显示给定的图
	 */
	public static BitmapUtils getNewBitmapUtils(Context context, int defaultResId) {
		// Not shared: each call gets a separate loader whose placeholder is used both while
		// loading and after a failure.
		BitmapUtils utils = new BitmapUtils(context, getCacheRoot(context));
		utils.configDefaultLoadingImage(defaultResId);
		utils.configDefaultLoadFailedImage(defaultResId);
		return utils;
	}
}
