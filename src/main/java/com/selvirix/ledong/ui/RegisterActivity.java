/*
 * First registration step: validates the phone number, requests a registration SMS, and on success
 * hands the phone and the returned vssid to CheckActivity before closing itself.
 */
package com.selvirix.ledong.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityBody;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.utils.CheckUtil;
import com.google.gson.reflect.TypeToken;

/**
 * 注册第一步：填手机号，发验证码后到 CheckActivity 填验证码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_register);
		addLeftBtn(12);
		addCenter(31, "注册");
		etPhone = getView(R.id.et_register_phone);
		getView(R.id.btn_register_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Final so the callback can put the same number into the bundle.
		final String phone = etPhone.getText().toString().trim();
		String message = CheckUtil.validPhone(phone);
		if (!TextUtils.equals("success", message)) {
			showToast(message);
			return;
		}
		showProgDialog(5);
		// The purpose "register" sets this request apart from the "findpass" one in
		// FindPassActivity.
		mController.sendRegSms(phone, null, "register", new GenericCallbackForObj<EntityBody>(this,
				new TypeToken<BaseEntityBody<EntityBody>>() {
				}.getType()) {
			@Override
			public void onSuccessForObj(EntityBody body) throws Exception {
				dismissProgDialog();
				Bundle bundle = new Bundle();
				bundle.putString("phoneNum", phone);
				bundle.putInt("vssid", body.vssid);
				toActivity(CheckActivity.class, bundle);
				// Finishing removes this step from the back stack, so backing out of CheckActivity
				// does not return here.
				finish();
			}
		});
	}
}
