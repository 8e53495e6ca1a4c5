/*
 * A ViewPager whose swiping can be turned off, while setCurrentItem still changes pages.
 */
package com.selvirix.ledong.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager，关闭时只能由代码切换页面
 */
public class SwipeCtrlViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public SwipeCtrlViewPager(Context context) {
		super(context);
	}

	public SwipeCtrlViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When paging is off, false is returned without calling super, so the pager neither
		// scrolls nor consumes the touch.
		return pagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves touches to the child views of the page.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}
}
