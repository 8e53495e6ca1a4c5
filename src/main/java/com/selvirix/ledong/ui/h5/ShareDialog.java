/*
 * Shows three share targets. A tap maps the button to a ShareSDK platform name, shares the given
 * parameters and closes the dialog at once. The platform's outcome arrives later through this
 * dialog, acting as the PlatformActionListener. It is shown as a toast through the activity rather
 * than the dismissed dialog.
 */
package com.selvirix.ledong.ui.h5;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.selvirix.ledong.R;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享到微信好友、朋友圈或 QQ；内容为 title、desc、webUrl、imageUrl
 */
public class ShareDialog extends Dialog implements View.OnClickListener, PlatformActionListener {
	private final Activity mActivity;
	/**
	 * Passed unchanged to the share call of whichever platform is tapped.
	 */
	private final Map<String, String> mParams;

	public ShareDialog(Activity activity, Map<String, String> params) {
		super(activity, R.style.custom_dialog);
		mActivity = activity;
		mParams = params;
		setContentView(R.layout.dialog_share);
		findViewById(R.id.tv_share_wechat).setOnClickListener(this);
		findViewById(R.id.tv_share_moments).setOnClickListener(this);
		findViewById(R.id.tv_share_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the WeChat and Moments buttons maps to "QQ".
		String platform = v.getId() == R.id.tv_share_wechat ? "Wechat"
				: v.getId() == R.id.tv_share_moments ? "WechatMoments" : "QQ";
		Platform plat = ShareSDK.getPlatform(mActivity, platform);
		// The listener is set before share so that no outcome is missed.
		plat.setPlatformActionListener(this);
		plat.share(mParams);
		dismiss();
	}

	/** 平台的回答可能来自别的线程，在界面线程提示 */
	private void toast(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		toast("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		toast("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		toast("分享已取消");
	}
}
