/*
 * Resets a forgotten password in two steps on one screen. The code button sends an SMS for the
 * phone and stores the returned vssid. The submit button sends the phone, vssid, code and hashed
 * new password, and closes the page on success. Both buttons validate the phone first.
 */
package com.selvirix.ledong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityBody;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.utils.CheckUtil;
import com.selvirix.ledong.utils.Md5Utils;
import com.google.gson.reflect.TypeToken;

/**
 * 找回密码：手机号、验证码、新密码
 */
public class FindPassActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhone, etCode, etPass;
	/**
	 * Null until a code has been requested successfully in this activity, and submit is refused
	 * while it is null.
	 */
	private String vssid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_find_pass);
		addLeftBtn(12);
		addCenter(31, "找回密码");
		etPhone = getView(R.id.et_find_phone);
		etCode = getView(R.id.et_find_code);
		etPass = getView(R.id.et_find_pass);
		getView(R.id.tv_find_get_code).setOnClickListener(this);
		getView(R.id.btn_find_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = etPhone.getText().toString().trim();
		String message = CheckUtil.validPhone(phone);
		// validPhone returns "success" for a valid number and otherwise the message to show.
		if (!TextUtils.equals("success", message)) {
			showToast(message);
			return;
		}
		if (v.getId() == R.id.tv_find_get_code) {
			mController.sendRegSms(phone, null, "findpass", new GenericCallbackForObj<EntityBody>(this,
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
		String pass = etPass.getText().toString().trim();
		// An empty code or a missing vssid blocks the request, and this is checked before the
		// password length.
		if (vssid == null || TextUtils.isEmpty(code)) {
			showToast("请先获取并输入验证码");
		} else if (pass.length() < 6 || pass.length() > 18) {
			showToast("密码位数应该在6-18位");
		} else {
			showProgDialog(5);
			// The MD5 string is lowercased before it is sent; the plain password never leaves the
			// page.
			mController.resetPassword(phone, vssid, code, Md5Utils.MD5(pass).toLowerCase(), new BaseCallback(this) {
				@Override
				public void onSuccess(String response) throws Exception {
					dismissProgDialog();
					showToast("密码已重置，请登录");
					finish();
				}
			});
		}
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, FindPassActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
