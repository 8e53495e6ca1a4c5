/*
 * Runs phone-number sign-in and the checks that follow it. The user requests an SMS code, which
 * starts a 60-second countdown and reveals a voice-code option; Login() then sends the phone, the
 * code field and the vssid returned by the SMS request to Controller.smsLogin. On success it saves
 * uid and sid, sets Constant.ISLOGIN, fetches the profile, reports device and location data, and
 * signs in to ChatManager. The QQ button feeds qqLoginCallback, which either logs in or opens
 * RegisterQQWXLoginActivity. The AppContext flags isBasicInfoChecked and isFondnessChecked are
 * reset on each login, and onResume re-enters checkBasicInfoSet, so the basic-info and
 * sport-preference screens each open at most once before the activity finishes.
 */
package com.selvirix.ledong.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.chatui.ChatManager;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.EntityBody;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.entity.EntityFondnessState;
import com.selvirix.ledong.entity.EntityRegister;
import com.selvirix.ledong.entity.resp.EntityLoginBody;
import com.selvirix.ledong.entity.resp.EntityUserInfoBody;
import com.selvirix.ledong.interfaces.IGetUserInfo;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.system.LocalDataBase;
import com.selvirix.ledong.ui.fondness.FondnessSportsActivity;
import com.selvirix.ledong.ui.login.QQLogin;
import com.selvirix.ledong.ui.login.RegisterQQWXLoginActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.BtnLock;
import com.selvirix.ledong.utils.CheckUtil;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LPUtils;
import com.selvirix.ledong.utils.LogUtils;
import com.selvirix.ledong.utils.SharePreferenceUtils;
import com.selvirix.ledong.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so the handler built in initViews routes messages to handleMessage;
 * the same handler also drives the countdown runnable.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	
	/**
	 * Holds the same key that initViews reads and the login success paths write as the literal
	 * "USER_NAME".
	 */
	private static final String prefAccount = "USER_NAME";
	/**
	 * Backed by the "someinfo" store; sendInfoToServer reads lon, lat and imei from it.
	 */
	private LocalDataBase infoLocalDatabase;
	/**
	 * Backed by the "coachinfo" store, which savaInfoToLocal writes.
	 */
	private LocalDataBase localDataBase;
	private EditText etAccount, etPassword, mETInvite;
	private Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * vssid is set from the SMS-request responses and passed to smsLogin, so it stays null until a
	 * code has been requested in this activity instance.
	 */
	private String userName = "", userPass = "", vssid,apply_time,state_msg;

	private Button btnLogin;
	private TextView btnGetCheckNum, btnRegister, mTVInviteCode,
			mTVFindPassword, mTVAudio;
	private LinearLayout mLLInvite;
	private Type sendsms_type;
	/**
	 * Message codes that handleMessage maps to short toasts.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	private BitmapUtils bitmapUtils;

	private Handler handler;
	private ImageView mQQLogin, mWXLogin, mWeiboLogin, mIVClose;
	private int applyState;
	// tencent登录相关
	private QQLogin mQQLoginClass;
	private IUiListener loginListener;
	private Controller mController;

	/**
	 * Static, so it outlives this instance; gofinish clears it after opening HomeActivity, so
	 * HomeActivity opens only once per set.
	 */
	public static boolean isFromSplash = false; // 启动登录界面标记

	/*
	 * 获取验证码倒计时时间
	 */
	private int timer = 60;
	/**
	 * Countdown tick: starting from 60, the first run shows 59 and reposts every 1000 ms down to
	 * 0, and the run after that resets timer to 60 and makes the button clickable again, so the
	 * button stays locked for about a minute.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (timer > 0) {
				btnGetCheckNum.setClickable(false);
				timer--;
				btnGetCheckNum.setText(String.format("%d秒后重发", timer));
				// Reposts on the activity handler, so onDestroy's removeCallbacksAndMessages stops
				// the countdown.
				handler.postDelayed(this, 1000);
			} else {
				timer = 60;
				btnGetCheckNum.setText(getString(R.string.checknum));
				btnGetCheckNum.setClickable(true);
			}

		}
	};

	  /**
	   * Receives the server reply produced by the QQ auth listener; login "1" means the QQ account
	   * is already bound, and anything else starts registration.
	   */
	  private BaseCallback qqLoginCallback =new BaseCallback(this){

          @Override
          public void onSuccess(String response) throws Exception {
              EntityUserInfoBody mLogin = GsonQuick.fromJsontoBean(response,EntityUserInfoBody.class);
              if ("1".equals(mLogin.body.login)) {
                  // 如果登录
                  SharePreferenceUtils.saveString(LoginActivity.this.getApplicationContext(),
                          "uid", mLogin.body.uid);
                  SharePreferenceUtils.saveString(LoginActivity.this.getApplicationContext(),
                          "sid", mLogin.body.sid);
                  // Clearing both flags makes checkBasicInfoSet and checkFondneessSet run their
                  // checks again for this account.
                  AppContext.getInstance().isBasicInfoChecked = false;
                  AppContext.getInstance().isFondnessChecked = false;
                  // 设置登录
                  Constant.ISLOGIN = true;
                  // 设置强连接对象值
                  AppContext.getInstance().userInfo = mLogin.body;

                  // isCoach() is called only after userInfo is assigned, since it is computed from
                  // the new profile.
                  AppContext.getInstance().isCoach();

                  // Called after ISLOGIN is set, because sendInfoToServer returns immediately
                  // while it is false.
                  LoginActivity.this.sendInfoToServer();
                  HomeActivity.startIntent(LoginActivity.this, null);
              } else {
                  Bundle bundle =new Bundle();
                  bundle.putString("nick_name",mLogin.body.nick_name);
                  bundle.putString("head_pic",mLogin.body.head_pic_url);
                  if (mLogin.body.gender != null)
                      bundle.putInt("gender", Integer.parseInt(mLogin.body.gender));
                  // The age defaults to 1 when no birth year is given; otherwise Date.getYear()
                  // counts from 1900, so 1900 is added to get the calendar year before the birth
                  // year is subtracted.
                  int age = 1;
                  if (mLogin.body.year != null)
                      age = (new Date().getYear() + 1900) - Integer.parseInt(mLogin.body.year);
                  bundle.putInt("age",age);
                  // Marks the source as QQ and passes the token and open id, so the registration
                  // screen can bind the new account to this QQ identity.
                  bundle.putString("from", "app_qq");
                  bundle.putString("access_token",mLogin.body.access_token);
                  bundle.putString("open_id",mLogin.body.open_id);
                  RegisterQQWXLoginActivity.startIntent(LoginActivity.this, bundle);

              }
          }
      };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because getView looks up views in it.
		setContentLayout(R.layout.activity_login);
		hideTitle();
		mController = Controller.getInstant();
		initViews();
	}

	private void initViews() {
		// The Gson type for SMS-code responses, shared by both sendRegSms calls.
		sendsms_type = new TypeToken<BaseEntityBody<EntityBody>>() {
		}.getType();

		mETInvite = (EditText) getView(R.id.et_invite_code);
		mLLInvite = (LinearLayout) getView(R.id.ll_invite_code);
		mTVInviteCode = (TextView) getView(R.id.tv_invite_code);

		btnGetCheckNum = (TextView) getView(R.id.btn_get_checknum);
		mTVAudio = (TextView) getView(R.id.tv_audio);

		mIVClose = (ImageView) getView(R.id.iv_close);
		mTVFindPassword = (TextView) getView(R.id.tv_forget);
		etAccount = (EditText) getView(R.id.et_login_account);
		etPassword = (EditText) getView(R.id.et_login_pass);
		// Prefills the account that a successful login last saved.
		String account = SharePreferenceUtils.getString(getApplicationContext(),
				"USER_NAME");
		etAccount.setText(account);
		btnLogin = (Button) getView(R.id.btn_login);

		btnRegister = (TextView) getView(R.id.btn_register);
		infoLocalDatabase = new LocalDataBase(this, "someinfo");
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		// Created before any click can reach getCheckNum, which posts the countdown runnable to
		// it.
		handler = new Handler(this);
		localDataBase = new LocalDataBase(this, "coachinfo");
		mWXLogin = (ImageView) getView(R.id.iv_wx);
		mWeiboLogin = (ImageView) getView(R.id.iv_weibo);
		mQQLogin = (ImageView) getView(R.id.iv_qq);
		mWXLogin.setOnClickListener(this);
		mWeiboLogin.setOnClickListener(this);
		mQQLogin.setOnClickListener(this);
		mIVClose.setOnClickListener(this);
		mTVFindPassword.setOnClickListener(this);
		mTVAudio.setOnClickListener(this);
		btnGetCheckNum.setOnClickListener(this);
		mTVInviteCode.setOnClickListener(this);

		// The listener is built once and reused for every QQ click; it passes the QQ auth result
		// through mController to qqLoginCallback.
		mQQLoginClass = new QQLogin(this);
		loginListener = mQQLoginClass.getListener(mController, qqLoginCallback);
	}

	private void blurImage() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_checknum:// 获取验证码

			// BtnLock ignores rapid repeat taps, so the request and countdown are not started
			// twice.
			if (!BtnLock.isFastDoubleClick()) {
				getCheckNum();
				// The voice-code option appears only after a text code has been requested.
				mTVAudio.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_close:
			gofinish();
			break;
		case R.id.btn_register:// 注册
			MobclickAgent.onEvent(this, "21011002");
			toActivity(RegisterActivity.class);
			break;
		case R.id.tv_invite_code:
			mLLInvite.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_forget:// 忘记密码
			MobclickAgent.onEvent(this, "21011003");
			FindPassActivity.startIntent(this, null);
			break;

		case R.id.tv_audio:
			// Requests the code again with "1" as the second argument (getCheckNum passes null);
			// this path does no phone validation and starts no countdown, but it still refreshes
			// vssid.
			userName = etAccount.getText().toString().trim();
			mController.sendRegSms(userName, "1", "default",new GenericCallbackForObj<EntityBody>(LoginActivity.this,sendsms_type) {
				@Override
				public void onSuccessForObj(EntityBody body) throws Exception {
					vssid = String.valueOf(body.vssid);
					showToast("请稍候");
				}
				@Override
				public void onSuccessWithoutSuccessCode(
						EntityBase entity) throws Exception {
					super.onSuccessWithoutSuccessCode(entity);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1)
						throws Exception {

					super.onFailure(arg0, arg1);
				}
			});
			break;
		case R.id.btn_login:// 登录
			MobclickAgent.onEvent(this, "21011001");
			// Clears the shared AppContext state before starting a fresh login.
			mappcontext.resetAppContextData();
			Login();
			break;

		case R.id.iv_wx:// 微信
			IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this,
					"YOUR_WX_APP_ID");
			// Sends an auth request only if the app is installed; otherwise it shows a toast and
			// tries to open the store page for it.
			if (api.isWXAppInstalled()) {
				MobclickAgent.onEvent(this, "21011004");
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo,snsapi_base";
				req.state = "weixin_login";
				api.sendReq(req);
			} else {
				showToast("请先安装微信");
				// 提示安装
				goToMarcket();
			}
			break;
		case R.id.iv_qq:// QQ
			MobclickAgent.onEvent(this, "21011006");
			// A Tencent instance is created on each click; the login result goes to loginListener
			// and from there to qqLoginCallback.
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			mTencent.login(this, "all", loginListener);
			break;
		case R.id.iv_weibo:// 微博
			// The Weibo button only records the analytics event.
			MobclickAgent.onEvent(this, "21011005");
			break;
		}
	}

	/**
	 * 动态获取验证码
	 */
	private void getCheckNum() {
		userName = etAccount.getText().toString().trim();
		// CheckUtil.validPhone returns "success" or the message to show, so any other value
		// aborts.
		String message = CheckUtil.validPhone(userName);
		if (!TextUtils.equals("success", message)) {
			showToast(message);
			return;
		}
		// The countdown starts before the request is sent, so a failed send still locks the button
		// for the full minute.
		handler.post(runnable);

		mController.sendRegSms(userName, null, "default",
				new GenericCallbackForObj<EntityBody>(sendsms_type) {

					@Override
					public void onSuccessForObj(EntityBody body) throws Exception {
						// Stored so that Login() can pass it to smsLogin.
						vssid = "" + body.vssid;
					}

					@Override
					public void onSuccessWithoutSuccessCode(
							EntityBase entity) throws Exception {
						// The server answered without a success code; its own message is shown.
						showToast(entity.head.retMsg);
						return;

					}

					@Override
					public void onFailure(HttpException arg0, String arg1)
							throws Exception {

						showToast("发送验证码失败");
						return;
					}
				});

	}

	/*
	 * 跳转应用市场安装微信
	 */
	private void goToMarcket() {
		// The market URI opens the store listing for the package; NEW_TASK lets the store start in
		// its own task.
		Uri uri = Uri.parse("market://details?id=com.tencent.mm");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (hasAnyMarketInstalled(this)) {
			startActivity(intent);
		} else {
			showToast("未安装应用市场");
		}
	}

	public static boolean hasAnyMarketInstalled(Context context) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("market://details?id=android.browser"));
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() == 0 ? false : true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND:
			Toast.makeText(getApplicationContext(), R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
			break;
		case MSG_AUTH_COMPLETE:
			Toast.makeText(getApplication(), R.string.auth_complete, Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_CANCEL:
			Toast.makeText(getApplication(), R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(getApplication(), R.string.auth_error, Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false lets Handler also run its own handleMessage after these toasts.
		return false;
	}

	/**
	 * CLEAR_TOP means that if a LoginActivity is already in the task, the activities above it are
	 * removed rather than a second login screen being stacked; the extras are optional.
	 */
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, LoginActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	private void Login() {
		userName = etAccount.getText().toString().trim();
		userPass = etPassword.getText().toString().trim();
		// Both inputs are checked before any request is made: an invalid phone shows the
		// validator's message and an empty code field shows a prompt.
		String message = CheckUtil.validPhone(userName);
		if (!TextUtils.equals("success", message)) {
			showToast(message);
			return;
		}
		if (TextUtils.isEmpty(userPass)) {
			showToast("请输入密码");
			return;
		}

		// The progress dialog stays up through the login and is dismissed by getUserInfo's
		// callbacks or by the failure branches below.
		showProgDialog(5);

		final HttpTools http = HttpTools.getInstance();
		final Type smslogin_type = new TypeToken<BaseEntityBody<EntityRegister.EntityRegisterBody>>() {
		}.getType();
		// The invite code is always sent, as an empty string unless the user opened and filled the
		// invite field.
		mController.smsLogin(userName, userPass, vssid, "ad_user",
				mETInvite.getText().toString().trim(),
				new GenericCallbackForObj<EntityRegister.EntityRegisterBody>(smslogin_type) {

					@Override
					public void onSuccessForObj(EntityRegister.EntityRegisterBody body) throws Exception {

						// uid and sid are read from the shared HttpTools instance, not from the
						// response body.
						SharePreferenceUtils.saveString(LoginActivity.this.getApplicationContext(),
								"uid", http.getUID());
						SharePreferenceUtils.saveString(LoginActivity.this.getApplicationContext(),
								"sid", http.getSID());
						AppContext.getInstance().isBasicInfoChecked = false;
						AppContext.getInstance().isFondnessChecked = false;
						// 设置登录
						Constant.ISLOGIN = true;
						// 获取登录的个人数据
						LoginActivity.this.getUserInfo();

						LoginActivity.this.sendInfoToServer();
						SharePreferenceUtils.saveString(LoginActivity.this.getApplicationContext(),
								"USER_NAME", etAccount.getText().toString().trim());
						// 登录聊天服务
						ChatManager.getInstance().setLoginCallback(
								new ChatManager.ChatLoginCallback() {
									@Override
									public void onSuccess() {
										try {
											ChatManager
													.getInstance()
													.setUserProfile(
															AppContext.getInstance().userInfo.uid,
															AppContext.getInstance().userInfo.name,
															AppContext.getInstance().userInfo.head_pic_url_full_path);
										} catch (Exception e) {
											MobclickAgent.reportError(LoginActivity.this.getApplicationContext(), e);
										}
									}

									@Override
									public void onError() {

									}
								});
						// The chat password is the MD5 of the uid, so it can be recomputed from
						// the uid at every login.
						String pwd = StringUtil.MD5(http.getUID());
						ChatManager.getInstance().login(LoginActivity.this, http.getUID(), pwd);

					}

					@Override
					public void onSuccessWithoutSuccessCode(EntityBase entity)
							throws Exception {
						LoginActivity.this.dismissProgDialog();
						showToast(entity.head.retMsg);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1)
							throws Exception {
						LoginActivity.this.dismissProgDialog();
						showToast("登录失败");
					}
				});
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Controller is used through its IGetUserInfo interface; every outcome dismisses the login
		// progress dialog.
		IGetUserInfo mGetUserInfoCtrl = Controller.getInstant();
		BaseCallback mCallback = new BaseCallback() {

			@Override
			public void onSuccess(String response) throws Exception {
				LoginActivity.this.dismissProgDialog();

				EntityUserInfoBody mLogin = GsonQuick.fromJsontoBean(response,
						EntityUserInfoBody.class);
				// 获取登录对象值
				AppContext.getInstance().userInfo = mLogin.body;
				AppContext.getInstance().isCoach();
				// 判断个人基本信息是否选择
				LoginActivity.this.checkBasicInfoSet();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
					throws Exception {
				LoginActivity.this.dismissProgDialog();
			}

			@Override
			public void onSuccessWithoutSuccessCode(EntityBase entity)
					throws Exception {
				LoginActivity.this.dismissProgDialog();
			}
		};
		mGetUserInfoCtrl.getUserInfo(mCallback);
	}

	/**
	 * Posts every map entry as a body parameter, using toString() on each value, to the login
	 * endpoint and handles the reply in the same way as the smsLogin success path, except that
	 * userInfo comes straight from the response body.
	 */
	private void loadData(Map<String, Object> params) {
		showProgDialog(5);
		final RequestParams param = new RequestParams();
		for (String key : params.keySet()) {
			param.addBodyParameter(key, params.get(key).toString());
		}
		final HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.sportsapp.example/userinfo/login", param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showToast("登录失败");
						dismissProgDialog();
						return;
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dismissProgDialog();
						String result = arg0.result;
						if (result != null) {
							dismissProgDialog();
							showToast("登录成功");

							EntityLoginBody entity = GsonQuick.fromJsontoBean(result,
									EntityLoginBody.class);
							// A reply that cannot be parsed, or has no head, is dropped silently
							// after the dialog is closed.
							if (entity == null || entity.head == null)
								return;
							if (entity.head.retCode == 0) {

								SharePreferenceUtils.saveString(getApplicationContext(),
										"uid", http.getUID());
								SharePreferenceUtils.saveString(getApplicationContext(),
										"sid", http.getSID());
								AppContext.getInstance().isBasicInfoChecked = false;
								AppContext.getInstance().isFondnessChecked = false;
								// 设置登录
								Constant.ISLOGIN = true;
								// 设置强连接对象值
								AppContext.getInstance().userInfo = entity.body;
								// 判断是否是教练
								AppContext.getInstance().isCoach();

								sendInfoToServer();
								SharePreferenceUtils.saveString(getApplicationContext(),
										"USER_NAME", etAccount.getText().toString().trim());
								// 登录聊天服务
								ChatManager.getInstance().setLoginCallback(
										new ChatManager.ChatLoginCallback() {
											@Override
											public void onSuccess() {
												try {
													ChatManager
															.getInstance()
															.setUserProfile(
																	AppContext
																			.getInstance().userInfo.uid,
																	AppContext
																			.getInstance().userInfo.name,
																	AppContext
																			.getInstance().userInfo.head_pic_url_full_path);
												} catch (Exception e) {
													MobclickAgent.reportError(getApplicationContext(),e);
												}

											}

											@Override
											public void onError() {

											}
										});
								String pwd = StringUtil.MD5(http.getUID());
								ChatManager.getInstance().login(LoginActivity.this,
										http.getUID(), pwd);

							} else if (130004 == entity.head.retCode) {
								showToast("该用户不存在");

							} else if (130005 == entity.head.retCode) {
								showToast("密码错误");
							} else {
								showToast(entity.head.retMsg);
							}
						}
					}
				});
	}

	/**
	 * 发送这个人的状态和地址信息
	 */
	private void sendInfoToServer() {
		// Requires a completed login, which is why every caller sets Constant.ISLOGIN first.
		if (!Constant.ISLOGIN) {
			return;
		}
		final HttpTools http = HttpTools.getInstance();
		RequestParams param = new RequestParams();
		// Location and IMEI come from the "someinfo" store.
		param.addQueryStringParameter("lon", infoLocalDatabase.get("lon"));
		param.addQueryStringParameter("lat", infoLocalDatabase.get("lat"));
		param.addQueryStringParameter("imei", infoLocalDatabase.get("imei"));

		param.addQueryStringParameter("sys", Build.VERSION.RELEASE);
		param.addQueryStringParameter("phone",
				Build.BRAND + "-" + Build.MODEL);
		param.addQueryStringParameter("platform", "ad_user");
		param.addQueryStringParameter("version", LPUtils.getVersion(this));

		// The request's outcome is ignored, so a failure here never affects the login flow.
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.sportsapp.example/userinfo/UpdateLocation", param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});
	}

	/**
	 * 检查个人基本信息是否填写
	 */
	private void checkBasicInfoSet() {
		// An unset profile (state "0") opens SetBasicInfoActivity once: the flag is set before
		// launching, so when onResume calls this again it skips to the preference check. For
		// example, a new user sees the basic-info screen, returns, and then reaches
		// checkFondneessSet.
		if (!mappcontext.isBasicInfoChecked && mappcontext.userInfo != null) {
			if ("0".equals(mappcontext.userInfo.state)) {
				mappcontext.isBasicInfoChecked = true;
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromLogin", true);
				SetBasicInfoActivity.startIntent(this, bundle);
				return;
			}
		}
		
		// Once both flags are true, the activity finishes.
		if (!mappcontext.isFondnessChecked) {
			checkFondneessSet();
		} else {
			gofinish();
		}
	}

	/**
	 * Asks the server whether sport preferences exist: status 0 opens FondnessSportsActivity and
	 * any other status finishes. A non-zero retCode leaves isFondnessChecked false, so the next
	 * onResume asks again.
	 */
	private void checkFondneessSet() {
		HttpUtils http = HttpTools.getInstance();

		http.send(HttpRequest.HttpMethod.GET,
				"http://api.sportsapp.example/preference/userpreference/GetUserPrefStatus",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissProgDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Replies that arrive after the activity is finishing or destroyed are
						// ignored; isDestroyed exists only from API 17, hence the version check.
						if (isFinishCalled || isFinishing()
								|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
							return;
						}
						dismissProgDialog();
						String result = responseInfo.result;
						LogUtils.d(result);
						if (result == null)
							return;
						EntityFondnessState body = GsonQuick.fromJsontoBean(
								result, EntityFondnessState.class);
						if (body == null || body.body == null)
							return;
						if (body.head.retCode == 0) {
							mappcontext.isFondnessChecked = true;
							if (body.body.status == 0) {
								Bundle bundle = new Bundle();
								bundle.putBoolean("fromLogin", true);
								FondnessSportsActivity
										.startIntent(LoginActivity.this, bundle);
							} else {
								gofinish();
							}
						}
					}
				});
	}

	/**
	 * Writes coach profile fields into the "coachinfo" store, turning numbers into strings with ""
	 * + and setting the section flags to "Y".
	 */
	private void savaInfoToLocal(EntityCoach body) {
		localDataBase.save("head_pic_url", body.head_pic_url);
		localDataBase.save("name", body.name);
		localDataBase.save("gender", "" + body.gender);
		localDataBase.save("age", "" + body.gender);
		localDataBase.save("height", "" + body.height);
		localDataBase.save("weight", "" + body.weight);
		localDataBase.save("city_id", "" + body.city_id);
		localDataBase.save("CoachInfo_Flag", "Y");

		localDataBase.save("train_flag", "" + body.train_flag);
		localDataBase.save("train_age", "" + body.train_age);

		localDataBase.save("experience", body.experience);
		localDataBase.save("CoachExp_Flag", "Y");

		localDataBase.save("IdentityConfirm_Flag", "Y");
		localDataBase.save("MarjorProf_Flag", "Y");

		localDataBase.save("fixed_location", body.fixed_location);
		localDataBase.save("is_d2d", "" + body.is_d2d);

		localDataBase.save("is_d2d", body.d2d_location);
	}

	/**
	 * qq登录后台连接
	 * 
	 * @param plat
	 * @param userId
	 * @param userInfo
	 * 
	 */
	private void threadLogin(String plat, String userId,
			HashMap<String, Object> userInfo) {
		RequestParams params = new RequestParams();
		LogUtils.i("USERiD" + userId);
		params.addQueryStringParameter("openid", userId);
		HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.sportsapp.example/userinfo/qqlogin", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.i("result=" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						LogUtils.i("result=" + result);
						if (!TextUtils.isEmpty(result)) {

							LogUtils.i("result=" + result);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, which is how the flow resumes after the basic-info
		// or preference screen closes.
		checkIsLogin();
	}

	public void checkIsLogin() {
		// Also refreshes bitmapUtils from BitmapHelp on each resume.
		bitmapUtils = BitmapHelp.getBitmapUtils(this.getApplicationContext());
		// 如果登录
		if (Constant.ISLOGIN && AppContext.getInstance().userInfo != null) {
			// 从基本信息、喜欢的运动回来：接着检查，都填过就结束登录
			checkBasicInfoSet();
		}
		// 如果是教练
		if (AppContext.getInstance().isCoach) {
		}
	}

	@Override
	protected void onDestroy() {
		cancelToast();
		// Removes the pending countdown ticks and messages so nothing updates views after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through gofinish, so a login screen opened from the splash screen still leads
		// to HomeActivity.
		gofinish();
	}

	private  long m_lExitTime;
	private void gofinish() {
		// The flag is cleared before HomeActivity starts, so a later finish does not open it
		// again.
		if (isFromSplash) {
			isFromSplash = false;
			HomeActivity.startIntent(LoginActivity.this, null);
		}
		finish();
	}
}
