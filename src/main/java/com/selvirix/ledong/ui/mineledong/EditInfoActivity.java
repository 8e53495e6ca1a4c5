/*
 * Reuses the basic info form and, once super.onCreate has built its fields, fills them from the
 * current user. Only the title differs.
 */
package com.selvirix.ledong.ui.mineledong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvirix.ledong.entity.resp.EntityUserInfoBody;
import com.selvirix.ledong.ui.SetBasicInfoActivity;

/**
 * 编辑资料：与基本信息相同，打开时填入当前的资料
 */
public class EditInfoActivity extends SetBasicInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EntityUserInfoBody.UserInfo userInfo = mappcontext.userInfo;
		// Without a cached user the form stays empty.
		if (userInfo != null) {
			etNickName.setText(userInfo.name);
			// Gender "1" checks male and "2" checks female; any other value leaves both unchecked.
			rbMale.setChecked("1".equals(userInfo.gender));
			rbFemale.setChecked("2".equals(userInfo.gender));
			etBirthday.setText(userInfo.year);
			etHeight.setText(userInfo.height);
			etWeight.setText(userInfo.weight);
			etSignature.setText(userInfo.signature);
		}
	}

	@Override
	protected String getTitleText() {
		return "编辑资料";
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, EditInfoActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
