/*
 * Coach list for the home page; rows render exactly as in CoachAdapter.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;

/**
 * 首页推荐的教练列表，与教练列表相同
 */
public class HomeCoachAdapter extends CoachAdapter {
	public HomeCoachAdapter(Context context) {
		super(context);
	}
}
