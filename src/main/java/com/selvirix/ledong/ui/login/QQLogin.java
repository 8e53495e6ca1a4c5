/*
 * Builds the listener for the QQ authorization step. On success it reads openid and access_token
 * from the reply and starts the server login with the caller's controller and callback. Cancel and
 * errors only show a toast.
 */
package com.selvirix.ledong.ui.login;

import android.app.Activity;
import android.widget.Toast;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.controller.Controller;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ 登录：授权成功后用 openid 和 access_token 到服务器登录，结果交给给定的回调
 */
public class QQLogin {
	private final Activity mActivity;

	public QQLogin(Activity activity) {
		mActivity = activity;
	}

	public IUiListener getListener(final Controller controller, final BaseCallback callback) {
		return new IUiListener() {
			@Override
			public void onComplete(Object response) {
				try {
					JSONObject json = new JSONObject(String.valueOf(response));
					controller.qqLogin(json.getString("openid"), json.getString("access_token"), callback);
				} catch (JSONException e) {
					// A reply without openid or access_token is treated as an authorization error
					// and shows the same toast.
					onError(new UiError(-1, e.getMessage(), String.valueOf(response)));
				}
			}

			@Override
			public void onError(UiError error) {
				Toast.makeText(mActivity, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(mActivity, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}
		};
	}
}
