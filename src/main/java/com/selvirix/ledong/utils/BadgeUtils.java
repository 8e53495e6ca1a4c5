/*
 * Creates dot badges over views and hides them.
 */
package com.selvirix.ledong.utils;

import android.content.Context;
import android.view.View;

import com.readystatesoftware.viewbadger.BadgeView;

/**
 * 小红点
 */
public class BadgeUtils {
	public static BadgeView getDotBadge(Context context, View target) {
		// The badge is shown as soon as it is created.
		BadgeView badge = new BadgeView(context, target);
		badge.show();
		return badge;
	}

	public static void hideBadgeView(BadgeView badge) {
		// Null is ignored, so callers can hide a badge that was never created.
		if (badge != null) {
			badge.hide();
		}
	}
}
