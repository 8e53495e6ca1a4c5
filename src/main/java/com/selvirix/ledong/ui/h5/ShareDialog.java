package com.selvirix.ledong.ui.h5;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.selvirix.ledong.R;

import java.util.Map;

import cn.sharesdk.framework.ShareSDK;

/**
 * 分享到微信好友、朋友圈或 QQ；内容为 title、desc、webUrl、imageUrl
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	private final Activity mActivity;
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
		String platform = v.getId() == R.id.tv_share_wechat ? "Wechat"
				: v.getId() == R.id.tv_share_moments ? "WechatMoments" : "QQ";
		ShareSDK.getPlatform(mActivity, platform).share(mParams);
		Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
		dismiss();
	}
}
