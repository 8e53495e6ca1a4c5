/*
 * Shows the verification-code screen for the phone number passed in the intent extras and checks
 * the typed code with the server, sending the vssid taken from those extras. When the server
 * accepts the code, it passes the phone number, the code and the vssid from the response to
 * PasswordActivity and closes. A shared timer field drives a Runnable that ticks once a second on
 * the Handler and relabels the right title button as a resend countdown. Network callbacks set
 * timer to 0 so the next tick re-enables the button. onDestroy removes the pending Runnable.
 */
package com.selvirix.ledong.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.EntityBaseWithBody;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.utils.BtnLock;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class CheckActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvPhoneNum,tvTitlePhone;
	private EditText etVerifyCode;
	private Button btnSubmit;
	/**
	 * Reused across submits; each checkVerifyCode call overwrites the same keys tel, vssid and
	 * vcode, so entries never pile up.
	 */
	private Map<String,Object> params = new HashMap<>();

	private String phoneNum;
	// 输入的验证码
	private String verifyCode;
	// 验证码有效id
	private int vssid;
	private Handler handler = new Handler();
	/**
	 * Seconds left in the resend countdown, shared by the Runnable and the network callbacks; a
	 * positive value keeps the Runnable ticking, and writing 0 makes its next tick restore the
	 * button.
	 */
	private int timer = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_check);
		addLeftBtn(12);
		addRightBtn(26, "");
		addCenter(31, "填写验证码");
		initViews();
		initData();
	}


	private void initData() {
		// The activity needs extras carrying phoneNum; with an empty value it closes at once and
		// no countdown starts.
		phoneNum = getIntent().getExtras().getString("phoneNum");
		if (!TextUtils.isEmpty(phoneNum)) {
			// The countdown starts as soon as the screen opens because timer already holds 60, so
			// the first label shown is 59 seconds.
			handler.post(runnable);
			tvPhoneNum.setText(String.format("+86 %s", phoneNum));
		}else{
			finish();
		}
	}
	private void initViews() {
		tvPhoneNum = (TextView) getView(R.id.check_tv_phoneNum);
		etVerifyCode = (EditText) getView(R.id.check_et_verifycode);
		btnSubmit = (Button) getView(R.id.check_btn_submit);
		tvTitlePhone = (TextView) getView(R.id.tv_us_phone);
		tvTitlePhone.setText(Html.fromHtml("我们已经发送<font color='#746efc'>验证码信息</font>到这个手机"));
		btnSubmit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.check_btn_submit:
				verifyCode = etVerifyCode.getText().toString().trim();
				if (!TextUtils.isEmpty(verifyCode)) {
					checkVerifyCode();
				}else{
					Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}
	public boolean checkVerifyCode(){
		boolean isVerifyCodeRight = true;
		// Read from the launching intent's extras; this local shadows the vssid field, which stays
		// unset.
		int vssid = this.getIntentBundle().getInt("vssid");
		params.put("tel", phoneNum);
		params.put("vssid", vssid);
		params.put("vcode", verifyCode);
		//联网获取验证码是否正确,如果正确,跳转到填写密码界面
		loadData(params);
		return isVerifyCodeRight;
	}
	//为了获取哪个界面跳转过来时产生的bundle----需要产生bundle的方法
	public Bundle getIntentBundle()
	{
		return this.getIntent().getExtras();
	}

	private void loadData(Map<String,Object> params) {
		RequestParams param = new RequestParams();
		for(String key:params.keySet()){
			// Every value is turned into a string with toString and sent in the query string even
			// though the method is POST; phoneNum and verifyCode are non-empty after the checks in
			// initData and onClick, and vssid is boxed from an int.
			param.addQueryStringParameter(key, params.get(key).toString());
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.coachapp.example/comm/CheckVerifyCode", param, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				// Zeroing the timer ends the countdown on the next tick, so the user can ask for a
				// new code right away.
				timer = 0;
				showToast("验证失败，请重新验证");
				dismissProgDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				timer = 0;
				dismissProgDialog();
				String result = responseInfo.result;
				LogUtils.i("result=="+result);
				if (result != null) {
					dismissProgDialog();
					EntityBaseWithBody entity=GsonQuick.fromJsontoBean(result, EntityBaseWithBody.class);
					LogUtils.i("entity=="+result);
					// && binds tighter than ||, so this rejects a null entity, a null head, or a
					// success code whose body is null; the next branch therefore never reads vssid
					// from a null body.
					if (entity == null || entity.head == null || entity.head.retCode == 0 && entity.body == null) {
						showToast("验证失败，请重新验证");
					}else if (entity.head.retCode == 0) {
						//如果正确,直接进入到填写密码界面
						Bundle bundle = new Bundle();
						bundle.putString("tel", phoneNum); //电话号码
						bundle.putString("verifyCode", verifyCode); //验证码
						// The vssid from this response, not the one from the intent, is passed on,
						// as a string.
						bundle.putString("vssid", entity.body.vssid+""); //验证码vssid
						toActivity(PasswordActivity.class, bundle);
						finish();
					}else if (130001 == entity.head.retCode) {
						timer = 0;
						showToast("该手机号已注册");
					}else {
						timer = 0;
						showToast(entity.head.retMsg);
					}
				}
			}
		});
	}

	@Override
	public void onLeftBtnClick(int type) {
		finish();
	}

	@Override
	public void onRightBtnClick(int type) {
		// Taps that BtnLock.isFastDoubleClick reports as a fast double click are ignored.
		if (!BtnLock.isFastDoubleClick()) {
	    	getCheckNum();
		}
	}

	private void getCheckNum() {
		// Resetting to 60 and posting the Runnable locks and relabels the button before the
		// request goes out, so the countdown runs while the SMS request is in flight.
		timer = 60;
		handler.post(runnable);
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("tel", phoneNum);
		http.send(HttpRequest.HttpMethod.POST, "http://api.coachapp.example/userinfo/sendRegSms", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				timer = 0;
				showToast("发送验证码失败");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result != null) {
					EntityBase entity=GsonQuick.fromJsontoBean(result, EntityBase.class);
					if (entity != null) {
						// retCode 0 needs no action, and the running countdown continues; any
						// other code shows retMsg and ends the countdown, and 110001 also closes
						// this screen.
						if (entity.head.retCode == 0) {
						}else{
							showToast(entity.head.retMsg);
							timer = 0;
							if (110001 == entity.head.retCode) {
								finish();
							}
						}
					}else{
						timer = 0;
						showToast("发送验证码失败");
					}
				}
			}
		});
	}


	// 重发
	private Runnable runnable = new Runnable() {
		public void run() {
			// Each tick decrements before relabelling and reposts itself after 1000 ms, so from 60
			// the labels run 59 down to 0; the tick after 0 takes the else branch.
			if (timer > 0) {
				btn_right_checknum.setClickable(false);
				timer--;
				btn_right_checknum.setText(String.format("%d秒后重发", timer));
				handler.postDelayed(this, 1000);
				btn_right_checknum.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_half_gray_bg));
			} else {
				setCheckNumBtnClickable();
			}
		}
	};

	private void setCheckNumBtnClickable() {
		// Puts timer back to 60, so a later post of the Runnable starts a full countdown.
		timer = 60;
		btn_right_checknum.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.red_btn_bg));
		btn_right_checknum.setText(getString(R.string.checknum));
		btn_right_checknum.setClickable(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending self-reposting Runnable so it stops touching the views after
		// destruction.
		handler.removeCallbacks(runnable);
		cancelToast();
	}
}
