/*
 * Stand-in for Jeff Gilfelt's BadgeView (not on the registries): a small text badge drawn over
 * the top right corner of a target view, which it wraps in a FrameLayout when first shown.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	private final View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(Color.RED);
		setBackgroundDrawable(dot);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setVisibility(GONE);
	}

	public void show() {
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) target.getParent();
			FrameLayout container = new FrameLayout(getContext());
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(container, index, lp);
			container.addView(target);
			int size = (int) (10 * getResources().getDisplayMetrics().density);
			container.addView(this, new FrameLayout.LayoutParams(
					getText().length() == 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT,
					size, Gravity.TOP | Gravity.RIGHT));
		}
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
