/*
 * Partner cards after a shake; rows render exactly as in CoachAdapter.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;

/**
 * 摇一摇结果的陪练卡片，与教练列表相同
 */
public class PartnerStackAdapter extends CoachAdapter {
	public PartnerStackAdapter(Context context) {
		super(context);
	}
}
