/*
 * Startup screen: loads the global configuration and, whether that succeeds or fails, restores the
 * saved session before opening home or login.
 */
package com.selvirix.ledong.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.common.GlobalConfApi;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.resp.EntityUserInfoBody;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.SharePreferenceUtils;
import com.lidroid.xutils.exception.HttpException;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 启动页：加载全局配置，恢复上次的登录，然后已登录进首页，未登录进登录页
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_splash);
		hideTitle();
		GlobalConfApi.loadGlobalConf(new BaseCallback() {
			@Override
			public void onSuccess(String response) throws Exception {
				restoreLogin();
			}

			@Override
			public void onFailure(HttpException error, String msg) throws Exception {
				restoreLogin();
			}
		});
	}

	/**
	 * 用保存的 uid、sid 恢复会话并取用户信息；没有保存或会话已失效时按未登录进入
	 */
	private void restoreLogin() {
		String uid = SharePreferenceUtils.getString(getApplicationContext(), "uid");
		String sid = SharePreferenceUtils.getString(getApplicationContext(), "sid");
		// Both uid and sid must be stored; if either is missing, the user starts logged out.
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid)) {
			startActivity();
			return;
		}
		// The cookies are added before getUserInfo so that request carries the saved session.
		HttpTools.getInstance().addCookies(new BasicClientCookie("uid", uid), new BasicClientCookie("sid", sid));
		mController.getUserInfo(new BaseCallback() {
			@Override
			public void onSuccess(String response) throws Exception {
				mappcontext.userInfo = GsonQuick.fromJsontoBean(response, EntityUserInfoBody.class).body;
				mappcontext.isCoach();
				// Login is marked only after the user info is parsed. A non-success response or a
				// failure leaves ISLOGIN untouched and still moves on.
				Constant.ISLOGIN = true;
				startActivity();
			}

			@Override
			public void onSuccessWithoutSuccessCode(EntityBase entity) throws Exception {
				startActivity();
			}

			@Override
			public void onFailure(HttpException error, String msg) throws Exception {
				startActivity();
			}
		});
	}

	private void startActivity() {
		if (Constant.ISLOGIN) {
			HomeActivity.startIntent(this, null);
		} else {
			// Set before launching, so LoginActivity knows it was opened from here.
			LoginActivity.isFromSplash = true;
			LoginActivity.startIntent(this, null);
		}
		// Finishing keeps the splash screen out of the back stack.
		finish();
	}
}
