/*
 * Opens the home screen on its course tab and closes itself at once. startIdx must be set before
 * the launch so that home opens on that tab.
 */
package com.selvirix.ledong.ui.course;

import android.app.Activity;
import android.os.Bundle;

import com.selvirix.ledong.ui.HomeActivity;
import com.selvirix.ledong.ui.findcoach.CoachActivityUseFragment;

/**
 * 课程列表：打开首页的训练课 tab
 */
public class ExcellentCourseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HomeActivity.startIdx = CoachActivityUseFragment.FRG_COURSE;
		HomeActivity.startIntent(this, null);
		finish();
	}
}
