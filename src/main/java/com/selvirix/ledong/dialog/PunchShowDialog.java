/*
 * Asks whether a punch is visible to everyone or only to classmates, and reports 1 for the
 * classmate button or 0 for any other click to the hosting context before closing.
 */
package com.selvirix.ledong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selvirix.ledong.R;

/**
 * 打卡的可见范围：所有人（0）或同班同学（1），选中后告诉所在的页面
 */
public class PunchShowDialog extends Dialog implements View.OnClickListener {
	private final SelectSexInterface mSelect;

	public interface SelectSexInterface {
		void choiseSex(int gender);
	}

	public PunchShowDialog(Context context) {
		super(context, R.style.custom_dialog);
		// The context must implement SelectSexInterface; otherwise the cast throws
		// ClassCastException while the dialog is being built.
		mSelect = (SelectSexInterface) context;
		setContentView(R.layout.dialog_punch_show);
		findViewById(R.id.tv_show_all).setOnClickListener(this);
		findViewById(R.id.tv_show_classmate).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mSelect.choiseSex(v.getId() == R.id.tv_show_classmate ? 1 : 0);
		dismiss();
	}
}
