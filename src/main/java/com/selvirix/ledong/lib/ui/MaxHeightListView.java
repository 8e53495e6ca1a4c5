/*
 * A ListView whose height is capped at half the screen height; it is used for popup filter lists.
 */
package com.selvirix.ledong.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度不超过屏幕一半的 ListView，用于弹出的筛选列表
 */
public class MaxHeightListView extends ListView {
	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
		// Replaces the parent's height spec with AT_MOST half the display, so the list wraps its
		// rows up to that cap. On a 1920-pixel-tall display, a list of 30 rows stops at 960 pixels
		// and scrolls, while three short rows stay short.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
	}
}
