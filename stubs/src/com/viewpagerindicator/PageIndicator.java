/*
 * Stand-in for ViewPagerIndicator's PageIndicator (not on the registries).
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
}
