/*
 * Confirms a review was posted. Its one button opens the home screen and finishes this one, so
 * back does not return here.
 */
package com.selvirix.ledong.ui.mineledong.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvirix.ledong.R;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.HomeActivity;

/**
 * 评价成功
 */
public class JudgeSuccessActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_judge_success);
		addLeftBtn(12);
		addCenter(31, "评价成功");
		getView(R.id.btn_back_home).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click means the home button, the only view given this listener.
		HomeActivity.startIntent(this, null);
		finish();
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, JudgeSuccessActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
