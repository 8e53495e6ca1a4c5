/*
 * Partner list; rows render exactly as in CoachAdapter.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;

/**
 * 陪练列表，与教练列表相同
 */
public class PartnerGroupAdapter extends CoachAdapter {
	public PartnerGroupAdapter(Context context) {
		super(context);
	}
}
