/*
 * Takes one impression text and returns it to the caller as the NEW_REMARK extra with RESULT_OK.
 */
package com.selvirix.ledong.ui.mineledong.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selvirix.ledong.R;
import com.selvirix.ledong.system.BaseActivity;

/**
 * 新增一个教练印象，作为 NEW_REMARK 返回
 */
public class AddNewRemarkActivity extends BaseActivity implements View.OnClickListener {
	private EditText etRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_add_remark);
		addLeftBtn(12);
		addCenter(31, "新增印象");
		etRemark = getView(R.id.et_new_remark);
		getView(R.id.btn_remark_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String remark = etRemark.getText().toString().trim();
		// Blank text and text containing "||" are both refused with the same prompt, and the
		// screen stays open.
		if (TextUtils.isEmpty(remark) || remark.contains("||")) {
			showToast("请输入印象");
			return;
		}
		// The trimmed text is returned, so surrounding spaces never reach the caller.
		setResult(RESULT_OK, new Intent().putExtra("NEW_REMARK", remark));
		finish();
	}
}
