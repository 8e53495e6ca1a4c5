/*
 * Collects basic profile data and saves it through the controller's IUpdateUserInfo. On success,
 * the saved profile replaces the user in AppContext and onSaved decides where to go next.
 * Subclasses can change the title with getTitleText and the follow-up with onSaved, and they can
 * reuse the protected fields.
 */
package com.selvirix.ledong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.entity.resp.EntityUserInfoBody;
import com.selvirix.ledong.interfaces.updateuserinfo.IUpdateUserInfo;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.fondness.FondnessSportsActivity;
import com.selvirix.ledong.utils.GsonQuick;

/**
 * 填写基本信息：昵称、性别、出生年份、身高、体重、签名。从登录进来时，保存后接着选喜欢的运动
 */
public class SetBasicInfoActivity extends BaseActivity implements View.OnClickListener {
	protected EditText etNickName, etBirthday, etHeight, etWeight, etSignature;
	protected RadioButton rbMale, rbFemale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_set_basic_info);
		addLeftBtn(12);
		addCenter(31, getTitleText());
		etNickName = getView(R.id.et_nick_name);
		etBirthday = getView(R.id.et_birthday);
		etHeight = getView(R.id.et_height);
		etWeight = getView(R.id.et_weight);
		etSignature = getView(R.id.et_signature);
		rbMale = getView(R.id.rb_male);
		rbFemale = getView(R.id.rb_female);
		getView(R.id.btn_save).setOnClickListener(this);
	}

	protected String getTitleText() {
		return "基本信息";
	}

	@Override
	public void onClick(View v) {
		final String nickName = etNickName.getText().toString().trim();
		// Male maps to "1" and female to "2"; with neither checked, sex is empty and the save is
		// refused.
		final String sex = rbMale.isChecked() ? "1" : rbFemale.isChecked() ? "2" : "";
		if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(sex)) {
			showToast("请填写昵称并选择性别");
			return;
		}
		showProgDialog(5);
		// This assignment compiles only because Controller implements IUpdateUserInfo.
		IUpdateUserInfo updater = mController;
		// Optional fields are sent as trimmed text and may be empty strings.
		updater.updateUserInfo(nickName, sex, etBirthday.getText().toString().trim(),
				etHeight.getText().toString().trim(), etWeight.getText().toString().trim(), null,
				etSignature.getText().toString().trim(), null, new BaseCallback(this) {
					@Override
					public void onSuccess(String response) throws Exception {
						dismissProgDialog();
						// 服务器返回保存后的资料
						mappcontext.userInfo = GsonQuick.fromJsontoBean(response, EntityUserInfoBody.class).body;
						onSaved();
					}
				});
	}

	protected void onSaved() {
		// Only the login flow continues to sport selection, passing fromLogin on; the page
		// finishes in both cases.
		if (getIntent().getBooleanExtra("fromLogin", false)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("fromLogin", true);
			FondnessSportsActivity.startIntent(this, bundle);
		}
		finish();
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, SetBasicInfoActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
