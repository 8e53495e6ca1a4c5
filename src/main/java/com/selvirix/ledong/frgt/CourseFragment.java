/*
 * Training-course tab that adds a visible link to the course sign-up page once a name and URL
 * arrive.
 */
package com.selvirix.ledong.frgt;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.ui.h5.H5Activity;

/**
 * 首页的训练课 tab，顶部有报名课程的链接
 */
public class CourseFragment extends TraingFragment {

	public void updateApplyCourseMapLink(final String name, final String url) {
		// Called before the view exists, it does nothing, and the link only appears when it is
		// called again later.
		if (getView() == null) {
			return;
		}
		TextView tvApply = (TextView) getView().findViewById(R.id.tv_apply_course);
		tvApply.setText(name);
		tvApply.setVisibility(View.VISIBLE);
		// Each call replaces the previous listener, so a tap always opens the name and URL from
		// the latest call.
		tvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("url", url);
				H5Activity.startIntent(getActivity(), bundle);
			}
		});
	}
}
