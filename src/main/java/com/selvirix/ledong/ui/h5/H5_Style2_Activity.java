/*
 * Shows a web page like H5Activity but with no title buttons, and pins a full-width close bar to
 * the bottom of the screen. The parent's onCreate does all the loading; this class then inflates
 * the bar and adds it to the RelativeLayout that holds layout_title. SchemaHandler also checks for
 * this type and skips setting page titles for it.
 */
package com.selvirix.ledong.ui.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.utils.UIUtils;

public class H5_Style2_Activity extends H5Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent, so the bar's size and position come only from lparams below.
		TextView view = (TextView) LayoutInflater.from(this).inflate(
				R.layout.tv_h5_bottom_close, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close finishes directly, without the fromSplash routing the parent uses.
				finish();
			}
		});

		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				UIUtils.dip2px(45));
		lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		((RelativeLayout) layout_title.getParent()).addView(view, lparams);
	}

	/**
	 * Left empty so the title bar gets no buttons; the parent's onCreate calls this instead of its
	 * own version.
	 */
	@Override
	protected void initTitle() {
	}

	/**
	 * Static methods are not overridden, so this copy is needed for the intent to target this
	 * class rather than H5Activity.
	 */
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清空前面的所有activity
		intent.setClass(context, H5_Style2_Activity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
