/*
 * Shows a training course fetched from the server by train_id and lets a logged-in user sign up
 * and pay for it. onCreate binds the views, reads train_id and the my-training flag from the
 * intent extras, and hides the sign-up bar when that flag is set. Every onResume scrolls to the
 * top and refetches the course, filling the screen from the first class in the response. Tapping
 * sign-up opens the inner CreateTrailDealDialog, which creates a deal with the entered phone
 * number, then fetches payment parameters for the chosen method and hands them to the Alipay or
 * WeChat SDK.
 */
package com.selvirix.ledong.ui.training;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.resp.EntityAliPayInfoBody;
import com.selvirix.ledong.entity.resp.EntityWxPayInfoBody;
import com.selvirix.ledong.entity.training.EntityClass;
import com.selvirix.ledong.entity.training.EntityCourse;
import com.selvirix.ledong.entity.training.EntityCourseBody;
import com.selvirix.ledong.entity.training.EntityCreateDeal;
import com.selvirix.ledong.entity.training.EntityCreateDealBody;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.ui.payresult.PayFailedActivity;
import com.selvirix.ledong.ui.payresult.PaySuccessActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.DateUtil;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LPUtils;
import com.selvirix.ledong.utils.LogUtils;
import com.selvirix.ledong.utils.Result;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the sign-up text and the back arrow, both registered in
 * initViews.
 */
public class CourseDetailActivity extends BaseActivity implements OnClickListener{
	private TextView tvSportName,tvTrainName,tvPrice,tvStudentType,tvSignupState,tvsignUp,tvSpecailDesc,
		tvCourseName,tvWeekday,tvTime,tvPlace,tvCourseDesc,tvCoachName,tvCoachLevel,tvTrainAge;
	private ImageView ivHomePagePic,ivBack,ivHeadPic;
	private BitmapUtils bitmapUtils;
	/**
	 * Read once from the intent extras and sent with both the course fetch and the deal creation;
	 * it stays null if the activity starts without extras.
	 */
	private String train_id;
	/**
	 * Whole-unit price string, set only by a successful course response and shown again in the
	 * payment dialog, so it is null until that response arrives.
	 */
	private String price;
	private boolean isFromMyTrainig; //true表示用户点我的培训跳转
	private LinearLayout llCoachInfo,llSignUp;
	private ScrollView svTrainDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews looks up its views.
		setContentLayout(R.layout.activity_course_detail);
		initViews();
		hideTitle();
		// Must run before shouldHideOrderBtn, which reads the flag set here.
		handleIntent();
		shouldHideOrderBtn();
	}
	
	private void handleIntent() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			train_id = bundle.getString("train_id");
			// getBoolean gives false when the key is absent, so a plain launch keeps the sign-up
			// bar visible.
			isFromMyTrainig = bundle.getBoolean("FROM_MY_TRAINING");
		}
	}

	private void shouldHideOrderBtn() {
		if(isFromMyTrainig){
			llSignUp.setVisibility(View.GONE);
		}
	}
	
	private void initData() {
		// Scrolling to the top before each refetch means every return to the screen starts at the
		// header image.
		svTrainDetail.smoothScrollTo(0, 0);
		requestTrainInfo();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes seat counts whenever the user comes
		// back, for example from the login or payment screens.
		initData();
	}

	private void requestTrainInfo() {
		showProgDialog(4);
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("train_id", train_id);
		http.send(HttpMethod.GET, "http://api.sportscourse.example/traininfo/GetTrainInfo", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				// A failed request leaves the views as they were and shows no message.
				dismissProgDialog();
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgDialog();
				String result = responseInfo.result;
				LogUtils.d(result);
				if(!TextUtils.isEmpty(result)){
					EntityCourse entity = GsonQuick.fromJsontoBean(result, EntityCourse.class);
					final EntityCourseBody body = entity != null ? entity.body : null;
					// Views are filled only for return code zero with at least one class;
					// otherwise earlier content stays. Only the first entry of class_list is
					// shown.
					if(body != null && entity.head.retCode == 0 && !body.class_list.isEmpty()){
						final EntityClass aClass = body.class_list.get(0);
						bitmapUtils.display(ivHomePagePic, body.home_page_pic);
						tvSportName.setText(LPUtils.getSportNameFromID(Integer.parseInt(body.train_type)));//所学项目名称
						tvTrainName.setText(body.name);//培训课程名称
						// Integer division turns the server amount into whole units, dropping the
						// remainder: "15050" becomes 150.
						price = "" + Integer.parseInt(body.price)/100;//报名费
						tvPrice.setText("" + price);
						tvStudentType.setText(LPUtils.getStudentTypeName(CourseDetailActivity.this, body.student_type));
						int studentMax = Integer.parseInt(body.student_max);
						int studentLeft = Integer.parseInt(body.student_left);
						// With no places left the button turns gray and stops taking clicks.
						if(studentLeft == 0){
							tvsignUp.setBackgroundDrawable(getResources().getDrawable(R.color.gray));//名额已满
							tvsignUp.setClickable(false);//名额已满不可点击
						}
						// Enrolled count is max minus left: with 20 max and 5 left the text reads
						// 已报名15/20.
						tvSignupState.setText("已报名"+(studentMax - studentLeft)+"/"+studentMax);
						tvSpecailDesc.setText(body.train_desc);
						
						
						tvCourseName.setText(aClass.name);
						// Server times are treated as seconds and multiplied by 1000 to get the
						// milliseconds Date expects.
						tvWeekday.setText(DateUtil.getWeekOfDate(new Date(Long.parseLong(aClass.start_time)*1000)));
						String startHour = DateUtil.getHHmm(""+Long.parseLong(aClass.start_time)*1000);
						String endHour = DateUtil.getHHmm(""+Long.parseLong(aClass.end_time)*1000);
						String yyyyMMdd = DateUtil.getyyyyMMdd(""+Long.parseLong(aClass.start_time)*1000);
						// The date comes from the start time only; end_time contributes just its
						// hour and minute.
						tvTime.setText(yyyyMMdd+"  " +startHour+"-"+ endHour);
						
						tvPlace.setText(aClass.location_desc);
						tvCourseDesc.setText(aClass.class_desc);
						bitmapUtils.display(ivHeadPic, aClass.coach_head_pic);//教练头像
						
						tvCoachName.setText(aClass.coach_name);
						tvCoachLevel.setText(LPUtils.getCoachLevel(aClass.coach_level));
						tvTrainAge.setText("执教"+aClass.coach_trian_age+"年");
						
						// These listeners are set again on every successful refresh, replacing the
						// earlier ones, so they capture the latest aClass.
						tvCourseDesc.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int maxLines = tvCourseDesc.getMaxLines();
								// Toggles between two lines and a 100-line limit; any limit other
								// than 2 collapses back to 2.
								if(maxLines == 2){
									tvCourseDesc.setMaxLines(100);
								}else {
									tvCourseDesc.setMaxLines(2);
								}
							}
						});
						llCoachInfo.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// coach_id is parsed only when the row is tapped, so a non-numeric
								// id throws NumberFormatException at that moment.
								bundle.putInt("COACH_ID", Integer.parseInt(aClass.coach_id));
								bundle.putBoolean("COACH_DETAIL", false);
								CoachDetailActivity.startIntent(CourseDetailActivity.this, bundle);
							}
						});
					}
				}
			}
		});
	}

	private void initViews() {
		ivHomePagePic = (ImageView)getView(R.id.iv_train_detail);
		tvSportName = (TextView)getView(R.id.tv_sport_name);
		tvTrainName = (TextView)getView(R.id.tv_train_name);
		tvPrice	= (TextView)getView(R.id.tv_price);
		tvStudentType= (TextView)getView(R.id.tv_trainee_type);
		tvSignupState= (TextView) getView(R.id.tv_signup_state);
		tvsignUp = (TextView)getView(R.id.tv_signup_rightnow);
		tvSpecailDesc = (TextView)getView(R.id.tv_special_desc);
		ivBack = (ImageView)getView(R.id.iv_back);
		svTrainDetail = (ScrollView)getView(R.id.sv_train_detail);
		tvCourseName = (TextView)getView(R.id.tv_course_name);
		tvWeekday = (TextView)getView(R.id.tv_weekday);
		tvTime = (TextView)getView(R.id.tv_train_time);
		tvPlace = (TextView)getView(R.id.tv_train_place);
		tvCourseDesc  =(TextView)getView(R.id.tv_course_desc);
		ivHeadPic = (ImageView)getView(R.id.iv_item_coach_headpic);
		tvCoachName = (TextView)getView(R.id.tv_item_coach_name);
		tvCoachLevel = (TextView)getView(R.id.tv_item_coach_level);
		tvTrainAge = (TextView)getView(R.id.tv_item_train_age);
		llCoachInfo = (LinearLayout)getView(R.id.ll_coach_info);
		llSignUp  = (LinearLayout)getView(R.id.ll_signup_now);
		bitmapUtils = new BitmapUtils(this, BitmapHelp.getCacheRoot(this));
		
		tvsignUp.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and clears activities above
	 * it; a null bundle just starts without extras.
	 */
	public static void startIntent(Context mAppContext, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mAppContext, CourseDetailActivity.class);

		if (bundle != null) {
			intent.putExtras(bundle);
		}

		mAppContext.startActivity(intent);
	}
	@Override
	public void onLeftBtnClick(int id) {
		super.onLeftBtnClick(id);
		finish();
	}
	
	
	/**
	 * Non-static inner dialog, so it reads the activity's train_id and price and uses its progress
	 * dialog, toast and navigation helpers. The constructor sets the content view before looking
	 * up views and creates the WeChat API last, so payment can only start after construction
	 * finishes.
	 */
	public class CreateTrailDealDialog extends Dialog implements
			OnCheckedChangeListener,OnClickListener {
		private EditText etPhoneNumber;
		private TextView tvPrice, tvTime;
		private CheckBox isWXPay, isAliPay;
		private Button btnPay;
		/**
		 * Set only when deal creation succeeds; both pay paths refuse to start while it is empty,
		 * and the failure screen receives it.
		 */
		private String dealId;

		public CreateTrailDealDialog(Context context) {
			super(context, R.style.custom_dialog);
			setContentView(R.layout.layout_create_traindeal);
			initView();
			settingDialog();
			initData();
			// The app id is registered with the WeChat API before any sendReq call.
			api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
			api.registerApp("YOUR_WX_APP_ID");
		}

		private void initView() {
			etPhoneNumber = (EditText) findViewById(R.id.coach_tv_phone);
			tvPrice = (TextView) findViewById(R.id.create_deal_tv_price);
			isWXPay = (CheckBox) findViewById(R.id.isWXPay);
			isAliPay = (CheckBox) findViewById(R.id.isAliPay);
			btnPay = (Button) findViewById(R.id.btn_pay);
			tvTime = (TextView)findViewById(R.id.tv_time);
			// Fixed notice text; nothing in this dialog enforces the time limit.
			tvTime.setText("请在15分钟内完成支付，否则报名将自动取消");

			isWXPay.setOnCheckedChangeListener(this);
			isAliPay.setOnCheckedChangeListener(this);
			btnPay.setOnClickListener(this);
		}
		
		private void settingDialog() {
			DisplayMetrics metric = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			int width = metric.widthPixels; // 宽度
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			// Anchors the dialog to the bottom edge at full screen width, with height following
			// its content.
			localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
			localLayoutParams.x = width;
			localLayoutParams.y = WindowManager.LayoutParams.WRAP_CONTENT;
			localLayoutParams.width = width;
			localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			getWindow().setAttributes(localLayoutParams);
			// The window resizes instead of being covered when the keyboard opens, and the
			// keyboard starts hidden.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			setCancelable(true);
			setCanceledOnTouchOutside(true);
		}

		private void initData() {
			// Prefills the phone field from the logged-in user when a number is on file; the user
			// can still edit it.
			if(AppContext.getInstance().userInfo != null && !TextUtils.isEmpty(AppContext.getInstance().userInfo.tel)){
				etPhoneNumber.setText(AppContext.getInstance().userInfo.tel);
			}
			// Uses the activity's price from the last course response.
			tvPrice.setText("￥" + price);
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Makes the two boxes mutually exclusive: checking one clears the other, while
			// unchecking may leave both off, which onClick then rejects.
			switch (buttonView.getId()) {
			case R.id.isWXPay:
				if (isWXPay.isChecked()) {
					isAliPay.setChecked(false);
				}
				break;
			case R.id.isAliPay:
				if (isAliPay.isChecked()) {
					isWXPay.setChecked(false);
				}
				break;
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pay:
				String phone = etPhoneNumber.getText().toString();
				// Checks run in order, empty phone first and then payment method, and only then is
				// the server called; the number's format is not checked.
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(CourseDetailActivity.this, "您的手机号不能为空", Toast.LENGTH_SHORT).show();
				}else if (!isAliPay.isChecked() && !isWXPay.isChecked()) {
					showToast("请选择支付方式");
				}else {
					commitSignUpOrder();
				}
				break;

			default:
				break;
			}
		}

		private void commitSignUpOrder() {
			// The progress dialog stays up through deal creation and the following pay-info
			// request; whichever later step ends the chain dismisses it.
			showProgDialog(4);
			HttpTools http = HttpTools.getInstance();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("train_id", train_id);
			params.addQueryStringParameter("tel", etPhoneNumber.getText().toString());
			http.send(HttpMethod.GET, "https://api.sportscourse.example/traindeal/user/CreateDeal", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String errorMsg) {
					dismissProgDialog();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The dialog is not dismissed here on success because the chain continues into
					// the pay-info request.
					String result = responseInfo.result;
					if(!TextUtils.isEmpty(result)){
						EntityCreateDeal entity = GsonQuick.fromJsontoBean(result, EntityCreateDeal.class);
						final EntityCreateDealBody body = entity != null ? entity.body : null;
						if(entity != null){
							// The deal id is also stored in AppContext for other code, and the
							// early return keeps the progress dialog up for the pay step.
							if (entity.head.retCode == 0) {
								dealId = "" + body.deal_id;
								AppContext.getInstance().dealId = dealId;
								chosePayMethod();
								return;
							}else if(entity.head.retCode == 110000){
								Constant.ISLOGIN = false;
								AppContext.getInstance().userInfo = null;
							}
							showToast(entity.head.retMsg);
						}
					}
					dismissProgDialog();
				}
			});
		}

		/**
		 * Alipay is checked first; since the boxes are exclusive, at most one path runs. The else
		 * branch covers both boxes being clear by now.
		 */
		private void chosePayMethod() {
			if (isAliPay.isChecked()) {
				aliPayDetail();
			} else if (isWXPay.isChecked()) {
				wxPayDeatil();
			} else {
				dismissProgDialog();
				showToast("请选择支付方式");
			}
		}
		
		/**
		 * 阿里支付
		 */
		private void aliPayDetail() {
			// Guards against starting payment without a deal id.
			if (TextUtils.isEmpty(dealId)) {
				showToast("订单支付失败");
			} else {
				HttpTools http = HttpTools.getInstance();
				RequestParams param = new RequestParams();
				param.addQueryStringParameter("deal_id", dealId);
				http.send(HttpMethod.POST, "https://api.sportscourse.example/pay/getalipayinfo", param,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String errorMsg) {
								dismissProgDialog();
								showToast("订单支付失败");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								LogUtils.i("result=" + result);
								if (result != null) {
									// The progress dialog is dismissed only when a response body
									// arrived.
									dismissProgDialog();
									EntityAliPayInfoBody entity = GsonQuick
											.fromJsontoBean(result,
													EntityAliPayInfoBody.class);
									if (entity.head.retCode == 0) {
										// The server's payinfo string goes unchanged to the Alipay
										// SDK.
										aliPay(entity.body.payinfo);
									} else {
										showToast(entity.head.retMsg);
									}
								}
							}
						});
			}

		}

		/**
		 * Tags messages posted from the pay thread so handleMessage can recognise them.
		 */
		private static final int SDK_PAY_FLAG = 1;
		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					// Result parses the raw SDK string to extract resultStatus.
					Result resultObj = new Result((String) msg.obj);
					String resultStatus = resultObj.resultStatus;
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(CourseDetailActivity.this, "支付成功",
								Toast.LENGTH_SHORT).show();
						toActivity(PaySuccessActivity.class);
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(CourseDetailActivity.this, "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就判断为支付失败
							Bundle bundle = new Bundle();
							// The failure screen receives the deal id under the key dealId.
							bundle.putString("dealId", dealId);
							toActivity(PayFailedActivity.class, bundle);
						}
					}
					break;
				}
				default:
					break;
				}
			};
		};

		/**
		 * 阿里支付
		 * 
		 * @param payInfo
		 *            支付信息
		 */
		private void aliPay(final String payInfo) {
			// PayTask.pay blocks until the user finishes, so it runs on a new thread and its
			// result returns through mHandler.
			final Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(CourseDetailActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 在后台线程中调用支付接口
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}

		/**
		 * Created and registered in the constructor; wxPayDeatil uses it to send the payment
		 * request.
		 */
		private IWXAPI api;

		/**
		 * 微信支付
		 */
		private void wxPayDeatil() {
			if (TextUtils.isEmpty(dealId)) {
				showToast("订单支付失败");
			} else {
				HttpTools http = HttpTools.getInstance();
				RequestParams param = new RequestParams();
				param.addQueryStringParameter("deal_id", dealId);
				http.send(HttpMethod.POST, "https://api.sportscourse.example/pay/GetWxAppPayInfo", param,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String errorMsg) {
								dismissProgDialog();
								showToast("订单支付失败");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// The progress dialog closes on any reply, whatever the outcome.
								dismissProgDialog();
								String result = responseInfo.result;
								String appid = null;
								String noncestr = null;
								String packagevalue = null;
								String partnerid = null;
								String prepayid = null;
								String timestamp = null;
								String sign = null;
								LogUtils.i("result=" + result);
								// Starts at 1 so a JSON failure before the code is read leaves it
								// nonzero and no payment request is sent.
								int retCode = 1;
								if (result != null) {
									try {
										JSONObject jsonObj = new JSONObject(
												result);
										JSONObject head = jsonObj
												.getJSONObject("head");
										retCode = head.getInt("retCode");
										JSONObject body = jsonObj
												.getJSONObject("body");
										appid = body.getString("appid");
										noncestr = body.getString("noncestr");
										packagevalue = body
												.getString("package");
										partnerid = body.getString("partnerid");
										prepayid = body.getString("prepayid");
										// Read as an int and turned into a string because PayReq
										// holds the timestamp as text.
										timestamp = ""
												+ body.getInt("timestamp");
										sign = body.getString("sign");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (retCode == 0) {
										PayReq req = new PayReq();
										req.appId = appid;
										req.partnerId = partnerid;
										req.prepayId = prepayid;
										req.nonceStr = noncestr;
										req.timeStamp = timestamp;
										req.packageValue = packagevalue;
										req.sign = sign;
										// Hands the request to the WeChat app; the payment result
										// does not come back through this class.
										api.sendReq(req); // 发起微信支付请求
									}
								}
							}
						});
			}
		}

		@SuppressWarnings("unused")
		private void sendPayReq(EntityWxPayInfoBody result) {
			PayReq req = new PayReq();
			req.appId = result.body.appid;
			req.partnerId = result.body.partnerid;
			req.prepayId = result.body.prepayid;
			req.nonceStr = result.body.noncestr;
			req.timeStamp = result.body.timestamp;
			req.packageValue = result.body.packagevalue;
			req.sign = result.body.sign;
			api.sendReq(req);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_signup_rightnow:
			// Sign-up needs both the login flag and user info; with the flag set but no user info,
			// the tap does nothing.
			if(Constant.ISLOGIN){
				if (AppContext.getInstance().userInfo != null) {
					CreateTrailDealDialog createTrailDealDialog = new CreateTrailDealDialog(
							this);
					createTrailDealDialog.show();
				}
			}else{
				// Opens login with request code 1; when the user returns, onResume refetches the
				// course.
				toLogin();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void toLogin() {
		Intent intent = new Intent(this,LoginActivity.class);
		startActivityForResult(intent, 1);
	}
}
