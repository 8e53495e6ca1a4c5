/*
 * Builds a first-run guide overlay. The Builder collects the tip views, mask colour, optional
 * target, bottom tip image and dismiss button. show then creates the view, adds it over the whole
 * activity window and tells the listener. onDraw paints the mask over everything except the
 * target's rectangle, and dismiss detaches the overlay and notifies the listener.
 */
package com.selvirix.ledong.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次进入时的引导：盖在页面上的半透明遮罩（目标 view 处留空），上面是各个提示图，底部是提示文字图和关闭按钮
 */
public class ShowCaseView extends FrameLayout {
	private IShowcaseListener mListener;
	private final Paint mMaskPaint = new Paint();
	private View mTarget;

	public interface IShowcaseListener {
		void onShowcaseDisplayed(ShowCaseView showcaseView);

		void onShowcaseDismissed(ShowCaseView showcaseView);
	}

	private ShowCaseView(Context context) {
		super(context);
		// ViewGroups skip onDraw by default; without this the mask would never be painted.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path mask = new Path();
		// With even-odd filling, the target rectangle lies inside the full rectangle, so it
		// becomes a hole in the mask instead of being painted.
		mask.setFillType(Path.FillType.EVEN_ODD);
		mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (mTarget != null) {
			int[] target = new int[2];
			int[] self = new int[2];
			mTarget.getLocationOnScreen(target);
			getLocationOnScreen(self);
			// Converts the target's screen position to this view's coordinates. A target at (100,
			// 300) with the overlay at (0, 75) gives a hole starting at (100, 225).
			int left = target[0] - self[0];
			int top = target[1] - self[1];
			mask.addRect(left, top, left + mTarget.getWidth(), top + mTarget.getHeight(), Path.Direction.CW);
		}
		canvas.drawPath(mask, mMaskPaint);
	}

	/**
	 * 放在 anchor 下方的提示图；location 为 anchor 在屏幕上的位置，ratio 为提示图左边相对 anchor 宽度的偏移
	 */
	public static View getTipView(Context context, int[] location, View anchor, int drawableRes, int index,
			float ratio) {
		ImageView tip = new ImageView(context);
		tip.setImageResource(drawableRes);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins place the tip inside the full-window overlay. With location (40, 200), an anchor
		// of 100 by 50 and ratio 0.5, the margins are 90 left and 250 top, just under the anchor.
		lp.leftMargin = location[0] + (int) (anchor.getWidth() * ratio);
		lp.topMargin = location[1] + anchor.getHeight();
		tip.setLayoutParams(lp);
		tip.setTag(index);
		return tip;
	}

	public void dismiss() {
		// getParent is null if the overlay was never attached or was already removed; the listener
		// is still told on every call.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		if (mListener != null) {
			mListener.onShowcaseDismissed(this);
		}
	}

	public static class Builder {
		private final Activity activity;
		private final List<View> views = new ArrayList<View>();
		/**
		 * Left at 0, the paint colour is fully transparent and no mask is visible.
		 */
		private int maskColour;
		private View target;
		private int dismissDrawable;
		private String dismissText = "";
		private int bottomTipRes;
		private IShowcaseListener listener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setMaskColour(int colour) {
			maskColour = colour;
			return this;
		}

		public Builder setTarget(View target) {
			this.target = target;
			return this;
		}

		public Builder addView(View view) {
			views.add(view);
			return this;
		}

		public Builder setDismissDrawable(int resId) {
			dismissDrawable = resId;
			return this;
		}

		public Builder setDismissText(String text) {
			dismissText = text;
			return this;
		}

		public Builder setBottomTipRes(int resId) {
			bottomTipRes = resId;
			return this;
		}

		public Builder setListener(IShowcaseListener listener) {
			this.listener = listener;
			return this;
		}

		public ShowCaseView show() {
			final ShowCaseView view = new ShowCaseView(activity);
			view.mListener = listener;
			view.mTarget = target;
			view.mMaskPaint.setColor(maskColour);
			// A clickable overlay consumes touches, so the page below cannot be tapped while the
			// guide is shown.
			view.setClickable(true);
			for (View tip : views) {
				view.addView(tip);
			}
			LinearLayout bottom = new LinearLayout(activity);
			bottom.setOrientation(LinearLayout.VERTICAL);
			bottom.setGravity(Gravity.CENTER_HORIZONTAL);
			if (bottomTipRes != 0) {
				ImageView tip = new ImageView(activity);
				tip.setImageResource(bottomTipRes);
				bottom.addView(tip);
			}
			TextView dismiss = new TextView(activity);
			// A drawable id of 0 leaves the button with no background.
			dismiss.setBackgroundResource(dismissDrawable);
			dismiss.setText(dismissText);
			dismiss.setGravity(Gravity.CENTER);
			dismiss.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					view.dismiss();
				}
			});
			bottom.addView(dismiss);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			// Layout margins are in pixels, so this gap is 40 pixels at every screen density.
			lp.bottomMargin = 40;
			view.addView(bottom, lp);
			((ViewGroup) activity.getWindow().getDecorView()).addView(view,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The listener hears of the overlay only after it is attached to the decor view.
			if (listener != null) {
				listener.onShowcaseDisplayed(view);
			}
			return view;
		}
	}
}
