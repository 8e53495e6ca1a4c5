/*
 * Gives the application context and converts dp to pixels.
 */
package com.selvirix.ledong.utils;

import android.content.Context;

import com.selvirix.ledong.ui.AppContext;

/**
 * 界面工具
 */
public class UIUtils {
	public static Context getContext() {
		return AppContext.getInstance();
	}

	public static int dip2px(int dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dip * density + 0.5f);
	}
}
