/*
 * Base for all fragments: it keeps the host context and passes progress-dialog calls to the host
 * activity when the host supports them.
 */
package com.selvirix.ledong.frgt.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selvirix.ledong.interfaces.IBaseActivity;

/**
 * 所有 fragment 的基类：所在的 activity 与它的进度框
 */
public class BaseFragment extends Fragment {
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set on attach, so it is null before attachment.
		mContext = activity;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(View root, int id) {
		return (T) root.findViewById(id);
	}

	public void showProgDialog(int msg) {
		// When the host does not implement IBaseActivity, both progress calls do nothing.
		if (getActivity() instanceof IBaseActivity) {
			((IBaseActivity) getActivity()).showProgDialog(msg);
		}
	}

	public void dismissProgDialog() {
		if (getActivity() instanceof IBaseActivity) {
			((IBaseActivity) getActivity()).dismissProgDialog();
		}
	}
}
