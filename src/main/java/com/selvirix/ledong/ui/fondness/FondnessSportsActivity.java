/*
 * Lets the user pick favourite sports, one checkbox per sport type. The ticked type ids are joined
 * and saved with setUserPref, and the screen closes only when the save succeeds. With MUST_SET
 * true, the back button is swallowed and no left button is added, so saving is the only way out.
 */
package com.selvirix.ledong.ui.fondness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.system.BaseActivity;

/**
 * 选择喜欢的运动（至少一项）；MUST_SET 时必须选完才能离开
 */
public class FondnessSportsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llSports;
	private boolean mustSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_fondness_sports);
		mustSet = getIntent().getBooleanExtra("MUST_SET", false);
		if (!mustSet) {
			addLeftBtn(12);
		}
		addCenter(31, "喜欢的运动");
		llSports = getView(R.id.ll_sports);
		// Index 0 of the sport type arrays is skipped. Each box shows arrType[i] and carries
		// types[i] as its tag, so the two arrays must line up.
		for (int i = 1; i < GlobalController.SportTypes.types.length; i++) {
			CheckBox cb = new CheckBox(this);
			cb.setText(GlobalController.SportTypes.arrType[i]);
			cb.setTag(GlobalController.SportTypes.types[i]);
			llSports.addView(cb);
		}
		getView(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < llSports.getChildCount(); i++) {
			CheckBox cb = (CheckBox) llSports.getChildAt(i);
			if (cb.isChecked()) {
				// Ticked tags are joined by commas with no trailing comma, so boxes tagged 2 and 5
				// give "2,5".
				ids.append(ids.length() == 0 ? "" : ",").append(cb.getTag());
			}
		}
		// An empty selection is refused before any request is made.
		if (ids.length() == 0) {
			showToast("请至少选择一项运动");
			return;
		}
		showProgDialog(5);
		mController.setUserPref(ids.toString(), new BaseCallback(this) {
			@Override
			public void onSuccess(String response) throws Exception {
				dismissProgDialog();
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (!mustSet) {
			super.onBackPressed();
		}
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, FondnessSportsActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
