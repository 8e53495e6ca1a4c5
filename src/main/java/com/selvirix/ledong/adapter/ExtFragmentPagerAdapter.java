/*
 * Pager adapter whose pages are the given fragments in list order. The list is held by reference,
 * so the caller's later edits change what getItem and getCount return.
 */
package com.selvirix.ledong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以给定的 fragment 列表为页面
 */
public class ExtFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public ExtFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter only calls this when it has no stored fragment for the page, so the
		// same instance is reused.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
