/*
 * Home screen that, on resume, jumps to the tab requested through startIdx and then resets it.
 */
package com.selvirix.ledong.ui;

import com.selvirix.ledong.R;
import com.selvirix.ledong.ui.findcoach.CoachActivityUseFragment;

/**
 * 首页（五个 tab）。startIdx 由网页链接设置，下次回到首页时切到该 tab（下标同 FRG_*）
 */
public class HomeActivity extends CoachActivityUseFragment {
	private static final int[] TAB_IDS = { R.id.coach_frg_coach, R.id.coach_frg_training, R.id.coach_frg_lian,
			R.id.coach_frg_partner, R.id.coach_frg_mine };

	public static int startIdx = -1;

	@Override
	protected void onResume() {
		super.onResume();
		if (startIdx >= 0 && startIdx < TAB_IDS.length) {
			// Passes the tab's button view to the inherited onClick as if it had been tapped; an
			// out-of-range index is ignored but still cleared.
			onClick(findViewById(TAB_IDS[startIdx]));
		}
		startIdx = -1;
	}
}
