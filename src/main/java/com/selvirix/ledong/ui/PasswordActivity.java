/*
 * Last step of registration. initData copies the verification code, phone number and session id
 * from the intent extras into the params map. On confirm, checkPaasword validates the two fields,
 * adds the hashed password and calls loadData. On a zero return code, loadData opens LoginActivity
 * and closes this screen. The intent must carry extras, because initData reads them with no null
 * check.
 */
package com.selvirix.ledong.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.EntityHeader;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.Md5Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码
 * 
 *
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText password;
	private EditText rePassword;
	private Button btnConfirm;
	private Map<String, Object> params = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_password);
		
	    addLeftBtn(12);
		addCenter(31, "设置密码");
		
		initViews();
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		String code = bundle.getString("verifyCode");
		String tel = bundle.getString("tel");
		String vssid = bundle.getString("vssid");
		// The extra verifyCode is sent under the key vcode. All three extras must be present,
		// because loadData calls toString on every value.
		params.put("vcode", code);
		params.put("tel", tel);
		params.put("vssid", vssid);
	}

	private void initViews() {
		this.password = (EditText) getView(R.id.pad_et_password);
		this.rePassword = (EditText) getView(R.id.pad_et_repassword);
		this.btnConfirm = (Button) getView(R.id.pad_btn_confirm);

		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pad_btn_confirm:
			checkPaasword();
			break;

		default:
			break;
		}
	}

	private void checkPaasword() {
		String pass = password.getText().toString().trim();
		String rePass = rePassword.getText().toString().trim();
		// Checks run in order: both fields filled, a trimmed length of 6 to 18, then a match.
		// Example: "abc12" (5 characters) is rejected and an 18-character password is accepted.
		if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(rePass)) {
			showToast("请输入密码");
		}else if (pass.length()<6 || pass.length()>18) {
			showToast("密码位数应该在6-18位");
		} else if(!pass.equals(rePass)) {
			showToast("两次密码不一致");
		} else {
			// Lowercase hex MD5, the same form LoginOldActivity sends at sign-in.
			params.put("passwd", Md5Utils.MD5(pass).toLowerCase());
			// Dismissed in whichever loadData callback runs.
			showProgDialog(5);
			loadData(params);
		}
	}
	
	// 顶部导航条点击事件
	@Override
	public void onLeftBtnClick(int type) {
		finish();
	}

	private void loadData(Map<String, Object> params) {
		RequestParams param = new RequestParams();
		for (String key : params.keySet()) {
			param.addBodyParameter(key, params.get(key).toString());
		}
		final HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.POST, "https://api.sportapp.example/userinfo/adduser", param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException ex, String errormsg) {
						showToast("注册失败");
						dismissProgDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissProgDialog();
						String result = response.result;
						if (result != null) {
							dismissProgDialog();
							EntityHeader entity = GsonQuick.fromJsontoBean(
									result, EntityBase.class).head;
							// Only code 0 counts as success. Any other code shows the server's
							// retMsg and leaves the user on this screen to retry.
							if (entity.retCode == 0) {
								showToast("恭喜您注册成功了");
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(0);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
								toActivity(LoginActivity.class);
								finish();
							} else {
								showToast(entity.retMsg);
							}
						}
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelToast();
	}
}
