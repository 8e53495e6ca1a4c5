/*
 * Shows the outcome of a payment once `onCallback` is given a result code. 0 means success and any
 * other code means failure; each sets its own title-bar buttons and reveals one of three panels.
 * On success, the deal type from the static `CreateDealDialog.getDealType()` picks the panel.
 * Coach and SKU deals also load a banner through `mController`, and SKU deals fetch group-chat
 * info, which stores `group_id` and reveals the chat button. `onCreate` only binds views, so
 * `onCallback` must run after it. Click handlers read the shared static `CreateDealDialog.dealId`
 * to open order screens or request share data.
 */
package com.selvirix.ledong.ui.payresult;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.api.conf.DealTypeConf;
import com.selvirix.ledong.chatui.ExtChatActivity;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.dialog.CreateDealDialog;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.EntityGroupInfo;
import com.selvirix.ledong.entity.EntityPaypageBanner;
import com.selvirix.ledong.entity.coach.EntityCoachShareInfo;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.HomeActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.ui.h5.H5Activity;
import com.selvirix.ledong.ui.h5.ShareDialog;
import com.selvirix.ledong.ui.mineledong.appointment.AppointListActivity;
import com.selvirix.ledong.ui.mineledong.appointment.CourseDealDetailActivity;
import com.selvirix.ledong.ui.mineledong.appointment.OrderDetailActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LogUtils;
import com.selvirix.ledong.utils.deal.PayMethodUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BasePayResultActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Result panels that `onCallback` reveals: general success, SKU success and failure.
	 */
	private LinearLayout llPaySuccess;
	private LinearLayout llSKUPaySuccess;
	private LinearLayout llPayFailed;
	private TextView tvMyTraining;
	private TextView tvThisDeal;
	private TextView mTVCourseName;
	private TextView mTVInvite;
	private TextView mTVSeeAppoint;
	private TextView mTVChatGroup;
	private TextView mTVShareInfo;
	
	/**
	 * The `onCallback` parameter of the same name shadows this field, so the branch there reads
	 * the argument.
	 */
	protected int mPayResultCode;
	private BitmapUtils bitmapUtils;
	private ImageView mIVBanner;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before `initViews`, because `getView` looks the ids up in it.
		setContentLayout(R.layout.activity_pay_success);
		initViews();
		initData();
	}
	
	private void initViews() {
		bitmapUtils = BitmapHelp.getNewBitmapUtils(this,
				R.drawable.default_banner);
		mIVBanner=(ImageView) getView(R.id.iv_banner);
		tvMyTraining = (TextView) getView(R.id.tv_my_training);
		tvThisDeal = (TextView) getView(R.id.tv_this_deal);
		llPaySuccess = (LinearLayout) getView(R.id.ll_pay_success);
		llSKUPaySuccess = (LinearLayout) getView(R.id.ll_sku_success);
		llPayFailed = (LinearLayout) getView(R.id.ll_pay_fialed);
		
		mTVCourseName = (TextView) getView(R.id.tv_course_name);
		mTVInvite = (TextView) getView(R.id.tv_invite);
		mTVShareInfo = (TextView) getView(R.id.tv_share_info);
		mTVSeeAppoint = (TextView) getView(R.id.tv_see_order);
		mTVChatGroup = (TextView) getView(R.id.tv_group_chat);
		// `mTVChatGroup` is registered here, but its click reads `group_id`, which only
		// `requestGroupChatInfo`'s success callback sets.
		tvMyTraining.setOnClickListener(this);
		tvThisDeal.setOnClickListener(this);
		mTVInvite.setOnClickListener(this);
		mTVSeeAppoint.setOnClickListener(this);
		mTVChatGroup.setOnClickListener(this);
	}

	private void initData() {
	}

	@Override
	public void onLeftBtnClick(int type) {
		super.onLeftBtnClick(type);
		// The left button is added only in the failure branch of `onCallback`; it closes this
		// screen.
		finish();
	}

	@Override
	public void onRightBtnClick(int type) {
		super.onRightBtnClick(type);
		MobclickAgent.onEvent(this,"21024004");
		// The right button, added in both branches, logs an analytics event and then opens the
		// home screen.
		HomeActivity.startIntent(this, null);
	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of delegating to `super.onBackPressed()`.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_training:
			AppointListActivity.startIntent(this, null);
			break;
		case R.id.tv_this_deal:
			Bundle bundleOrderDetail = new Bundle();
			// The deal id comes from the shared static `CreateDealDialog.dealId`, not from this
			// activity's intent.
			bundleOrderDetail.putString("deal_id", CreateDealDialog.dealId);
			OrderDetailActivity.startIntent(this, bundleOrderDetail);
			break;
			case R.id.tv_invite:
				goShare();
				break;
			case R.id.tv_see_order:
				MobclickAgent.onEvent(this,"21024002");
				Bundle courseDealBundle = new Bundle();
				courseDealBundle.putString("deal_id", CreateDealDialog.dealId);
				CourseDealDetailActivity.startIntent(this, courseDealBundle);
				break;
			case R.id.tv_group_chat:
				MobclickAgent.onEvent(this,"21024003");
				Intent intent = new Intent(this,ExtChatActivity.class);
				// The chat is opened with type 2 and the group id passed as `userId`. In this
				// class the button becomes visible only in the same callback that fills
				// `group_id`.
				intent.putExtra("chatType", 2);
				intent.putExtra("userId", group_id);
				startActivity(intent);
				break;
		default:
			break;
		}
	}

	private void goShare() {
		MobclickAgent.onEvent(this,"21024001");
		// A `TypeToken` subclass keeps the generic body type, so the callback can parse the nested
		// `EntityCoachShareInfo`.
		Type type=new TypeToken<BaseEntityBody<EntityCoachShareInfo>>(){}.getType();
		mController.getDealShareInfo(CreateDealDialog.dealId,
				new GenericCallbackForObj<EntityCoachShareInfo>(BasePayResultActivity.this, type) {

					@Override
					public void onSuccessForObj(EntityCoachShareInfo body)
							throws Exception {
						// Maps the share response onto the keys `ShareDialog` is built from: page
						// url, title, description and image.
						Map<String, String> map = new HashMap<String, String>();
						map.put("webUrl", body.url);
						map.put("title", body.title);
						map.put("desc", body.detail);
						map.put("imageUrl", body.head_pic_url);
						ShareDialog shareDialog = new ShareDialog(
								BasePayResultActivity.this, map);
						shareDialog.show();
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
							throws Exception {
						showToast(msg);
					}
					
					@Override
					public void onSuccessWithoutSuccessCode(EntityBase entity) {
						// The server answered but without a success code; its `retMsg` is shown as
						// is.
						showToast(entity.head.retMsg);
					}
				});
	}

	public void onCallback(int mPayResultCode) {
		// Exactly 0 counts as success; any other value, negative ones included, takes the failure
		// branch.
		if(mPayResultCode==0){//支付成功
			paySuccessCallback();
			addCenter(31, "支付成功");
			addRightBtn(25, "回首页");
		}else{
			payFailCallback();
			//支付失败，显示左键和标题
			addLeftBtn(12);
			addCenter(31, "支付失败");
			addRightBtn(25, "回首页");
		}
	}

	private void paySuccessCallback() {
		// Types 0 and 3 only show the general panel, and the coach type adds a banner. Types 2 and
		// 6 set a flag and close the screen without showing a result. The SKU type uses its own
		// panel, and any other type shows nothing.
		switch (CreateDealDialog.getDealType()) {
		case 0:
			llPaySuccess.setVisibility(View.VISIBLE);
			break;
		case CreateDealDialog.DEAL_TYPE_COACH:
			//教练单
			initBanner(DealTypeConf.COACH_DEAL_TYPE);
			llPaySuccess.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 6:
			//课程卡
			CoachDetailActivity.ALREADY_BOUGHT_CLASSCARD=true;
			finish();
			break;
		case 3:
			llPaySuccess.setVisibility(View.VISIBLE);
			break;
		case CreateDealDialog.DEAL_TYPE_SKU:
			//sku单
			initBanner(DealTypeConf.SKU_DEAL_TYPE);
			llSKUPaySuccess.setVisibility(View.VISIBLE);
			// The chat button appears only if this request succeeds, so a failed request leaves it
			// as laid out.
			requestGroupChatInfo();
			mTVCourseName.setText(CreateDealDialog.course_name);
			// The share text and invite button show only when there is share text.
			if(!TextUtils.isEmpty(PayMethodUtil.share_info)){
				mTVShareInfo.setVisibility(View.VISIBLE);
				mTVShareInfo.setText(PayMethodUtil.share_info);
				mTVInvite.setVisibility(View.VISIBLE);
			}else{
				mTVShareInfo.setVisibility(View.GONE);
				mTVInvite.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void payFailCallback() {
		llPayFailed.setVisibility(View.VISIBLE);
	}

	// 取消订单
	private void requestCancelDeal() {
		// Shows a progress dialog that both callbacks dismiss before doing anything else.
		showProgDialog(5);
		HttpTools http = HttpTools.getInstance();
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("deal_id", CreateDealDialog.dealId);
		http.send(HttpRequest.HttpMethod.POST, "http://api.sports-app.example/traindeal/user/CancelDeal", param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissProgDialog();
						showToast("培训订单取消失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgDialog();
						String result = responseInfo.result;
						LogUtils.i("result=" + result);
						if (result != null) {
							// The raw response is parsed into `EntityBase` only when the result
							// string is non-null.
							EntityBase pr = GsonQuick.fromJsontoBean(result,
									EntityBase.class);

							if (pr.head.retCode == 0) {
							}
						}
					}
				});
	}
	
	/**
	 * Null until the group-info request succeeds; the chat click passes it on as the user id.
	 */
	private String group_id;
	private void requestGroupChatInfo() {
		Type type = new TypeToken<BaseEntityBody<EntityGroupInfo>>(){}.getType();
		BaseCallback callback = new GenericCallbackForObj<EntityGroupInfo>(
				BasePayResultActivity.this, type) {
			@Override
			public void onSuccessForObj(EntityGroupInfo model) throws Exception {
				group_id=model.group_info.group_id;
				mTVChatGroup.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccessWithoutSuccessCode(EntityBase entity) throws Exception {
			}
		};
		// The group is looked up by the shared static `CreateDealDialog.sub_id`.
		mController.getGroupInfo(CreateDealDialog.sub_id, callback);
	}
	
	/**
	 * 顶部广告
	 */
	private void initBanner(String dealType){
		Type type = new TypeToken<BaseEntityBody<EntityPaypageBanner>>(){}.getType();
		// Unlike the other callbacks here, this one is built without the activity, from the type
		// alone.
		GenericCallbackForObj<EntityPaypageBanner> callback = new GenericCallbackForObj<EntityPaypageBanner>(
				type) {
			@Override
			public void onSuccessForObj(final EntityPaypageBanner body)
					throws Exception {
				// The banner shows only when the body and its picture url are both present;
				// otherwise the view is removed from layout with `GONE`.
				if (body!=null&&body.pic_url!=null) {
					mIVBanner.setVisibility(View.VISIBLE);
					bitmapUtils.display(mIVBanner, body.pic_url);
					// `body` is `final` so that this click listener can read its title and url
					// later to open the H5 page.
					mIVBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle=new Bundle();
							bundle.putString("name", body.title);
							bundle.putString("url", body.url);
							H5Activity.startIntent(BasePayResultActivity.this, bundle);
						}
					});
				}else {
					mIVBanner.setVisibility(View.GONE);
				}
			}
		};
		// The city id is turned into a string by concatenating it with an empty string.
		mController.getPaypageBanner(GlobalController.mCitiID+"", dealType, callback);
	}
}
