/*
 * Binds a phone number to a first-time QQ or WeChat login in two steps. The code button sends an
 * SMS and keeps its vssid. Submit then sends the phone, vssid, code and third-party extras to
 * bindThirdLogin. On success the returned uid and sid are stored, the user is marked logged in and
 * home opens.
 */
package com.selvirix.ledong.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityBody;
import com.selvirix.ledong.entity.resp.EntityUserInfoBody;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.HomeActivity;
import com.selvirix.ledong.utils.CheckUtil;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.SharePreferenceUtils;
import com.google.gson.reflect.TypeToken;

/**
 * 第三方（QQ、微信）首次登录：绑定手机号（验证码）完成注册，然后进入首页
 */
public class RegisterQQWXLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhone, etCode;
	/**
	 * Null until a code has been sent. A second request overwrites it with the newer id.
	 */
	private String vssid;
	/**
	 * Extras from the third-party login, forwarded unchanged to bindThirdLogin; empty when none
	 * were passed.
	 */
	private Bundle third;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_register_third);
		addLeftBtn(12);
		addCenter(31, "绑定手机号");
		third = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		((TextView) getView(R.id.tv_third_nick)).setText(third.getString("nick_name"));
		etPhone = getView(R.id.et_third_phone);
		etCode = getView(R.id.et_third_code);
		getView(R.id.tv_third_get_code).setOnClickListener(this);
		getView(R.id.btn_third_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = etPhone.getText().toString().trim();
		// validPhone returns "success" for a usable number and otherwise the message to show. Both
		// buttons need a valid phone.
		String message = CheckUtil.validPhone(phone);
		if (!TextUtils.equals("success", message)) {
			showToast(message);
			return;
		}
		if (v.getId() == R.id.tv_third_get_code) {
			mController.sendRegSms(phone, null, "default", new GenericCallbackForObj<EntityBody>(this,
					new TypeToken<BaseEntityBody<EntityBody>>() {
					}.getType()) {
				@Override
				public void onSuccessForObj(EntityBody body) throws Exception {
					vssid = String.valueOf(body.vssid);
					showToast("验证码已发送");
				}
			});
			return;
		}
		String code = etCode.getText().toString().trim();
		// Submitting before a code was sent, or with an empty code field, stops here without a
		// request.
		if (vssid == null || TextUtils.isEmpty(code)) {
			showToast("请先获取并输入验证码");
			return;
		}
		showProgDialog(5);
		mController.bindThirdLogin(phone, vssid, code, third, new BaseCallback(this) {
			@Override
			public void onSuccess(String response) throws Exception {
				dismissProgDialog();
				EntityUserInfoBody.UserInfo userInfo = GsonQuick.fromJsontoBean(response, EntityUserInfoBody.class).body;
				// uid and sid go to shared preferences and userInfo goes to the app context before
				// ISLOGIN is set, so home starts with the new session in place.
				SharePreferenceUtils.saveString(getApplicationContext(), "uid", userInfo.uid);
				SharePreferenceUtils.saveString(getApplicationContext(), "sid", userInfo.sid);
				mappcontext.userInfo = userInfo;
				mappcontext.isCoach();
				Constant.ISLOGIN = true;
				HomeActivity.startIntent(RegisterQQWXLoginActivity.this, null);
				finish();
			}
		});
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, RegisterQQWXLoginActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
