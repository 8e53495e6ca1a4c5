/*
 * Gives subclass fragments a content frame with an error panel that can replace it. Subclasses put
 * their layout into the frame with setContentLayout. They call showErrorLayout when loading fails
 * and showSuccessLayout once data arrives, and they reload in onErrorTipClick when the panel is
 * tapped.
 */
package com.selvirix.ledong.frgt.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvirix.ledong.R;

/**
 * 没有标题栏、出错时显示提示（点击重试）的 fragment
 */
public abstract class ErrorTipNoTitleBaseFragment extends BaseFragment {
	private FrameLayout mContent;
	private View mErrorLayout;
	private TextView mErrorTip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frg_error_tip_base, container, false);
		mContent = (FrameLayout) root.findViewById(R.id.fl_content);
		mErrorLayout = root.findViewById(R.id.ll_error_tip);
		mErrorTip = (TextView) root.findViewById(R.id.tv_error_tip);
		// The whole error panel is the tap target, not just the text.
		mErrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onErrorTipClick();
			}
		});
		return root;
	}

	/**
	 * Works only after onCreateView, because mContent is null until then. The layout is attached
	 * into fl_content, so a second call adds a second layout beside the first.
	 */
	protected void setContentLayout(int layoutId) {
		LayoutInflater.from(getActivity()).inflate(layoutId, mContent, true);
	}

	public void showErrorLayout() {
		showErrorLayout("加载失败，点击重试");
	}

	public void showErrorLayout(String msg) {
		mErrorTip.setText(msg);
		mErrorLayout.setVisibility(View.VISIBLE);
		mContent.setVisibility(View.GONE);
	}

	public void showSuccessLayout() {
		mErrorLayout.setVisibility(View.GONE);
		mContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击出错提示时调用
	 */
	public abstract void onErrorTipClick();
}
