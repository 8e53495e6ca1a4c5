/*
 * Builds rounded rectangle backgrounds and pressed-state selectors for tags.
 */
package com.selvirix.ledong.views.flowlayout;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 标签的背景
 */
public class DrawableUtils {
	public static GradientDrawable createDrawable(int bgColor, int strokeColor, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(bgColor);
		// The border is 1 px, and the radius is in pixels as well.
		drawable.setStroke(1, strokeColor);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * 按下时为 pressed，其它时候为 normal
	 */
	public static StateListDrawable createSelector(Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state, so it must be added after pressed, because
		// StateListDrawable uses the first match.
		selector.addState(new int[] {}, normal);
		return selector;
	}
}
