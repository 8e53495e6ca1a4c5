/*
 * Places children left to right and starts a new row when the next child would cross the right
 * padding. onMeasure and onLayout walk the children with the same wrapping rule, so the measured
 * height matches where onLayout puts them; the spacing from the setters is used in both passes.
 */
package com.selvirix.ledong.views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 view 从左到右排，放不下时换行
 */
public class FlowLayout extends ViewGroup {
	private int horizontalSpacing;
	private int verticalSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHorizontalSpacing(int spacing) {
		horizontalSpacing = spacing;
	}

	public void setVerticalSpacing(int spacing) {
		verticalSpacing = spacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is always the size from the spec, even under wrap_content.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxRight = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The first child of a row never wraps, even if it is wider than the row. With width
			// 300, no padding, spacing 10 and widths of 120, x goes 0, 130, 260; since 260 + 120 >
			// 300, the third child starts a new row.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + horizontalSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The total height is the last row's top plus that row's height and the bottom padding,
		// limited by the spec.
		setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row width comes from the given bounds, matching the measured width.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + horizontalSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
