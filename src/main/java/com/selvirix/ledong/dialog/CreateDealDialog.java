/*
 * Lets the user pay for one order through Alipay or WeChat Pay. The constructor stores the order
 * in static fields that outlive the dialog, and then wires both pay buttons to onClick. On WeChat,
 * onClick fetches prepay parameters from Controller and hands them to the WeChat SDK. On Alipay,
 * it fetches a signed pay string, runs the blocking PayTask on a worker thread, and posts the
 * result status back to the main thread. onPayResult then opens H5PayEntryActivity with a success
 * or failure code.
 */
package com.selvirix.ledong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.resp.EntityAliPayInfoBody;
import com.selvirix.ledong.entity.resp.EntityWxPayInfoBody;
import com.selvirix.ledong.ui.payresult.H5PayEntryActivity;
import com.selvirix.ledong.utils.Result;
import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 订单的支付方式（支付宝、微信）。最近一次下单的订单信息保存在静态字段里，供支付结果页读取
 */
public class CreateDealDialog extends Dialog implements View.OnClickListener {
	public static final int DEAL_TYPE_COACH = 1;
	public static final int DEAL_TYPE_SKU = 4;

	/**
	 * These three fields and dealType are overwritten by every construction, so they always
	 * describe the order of the most recently created dialog, even after that dialog is dismissed.
	 */
	public static String dealId;
	public static String course_name;
	public static String sub_id;
	private static int dealType;

	private final Activity mActivity;

	/**
	 * The static order fields are assigned before the layout is set, so they are already filled
	 * when either button can be clicked.
	 */
	public CreateDealDialog(Activity activity, String dealId, int dealType, String courseName, String subId) {
		super(activity, R.style.custom_dialog);
		mActivity = activity;
		CreateDealDialog.dealId = dealId;
		CreateDealDialog.dealType = dealType;
		CreateDealDialog.course_name = courseName;
		CreateDealDialog.sub_id = subId;
		setContentView(R.layout.dialog_create_deal);
		findViewById(R.id.tv_pay_alipay).setOnClickListener(this);
		findViewById(R.id.tv_pay_wx).setOnClickListener(this);
	}

	/**
	 * Gives read-only access to the private static type, which is DEAL_TYPE_COACH (1) or
	 * DEAL_TYPE_SKU (4) if callers pass those constants.
	 */
	public static int getDealType() {
		return dealType;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_pay_wx) {
			final IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
			// The install check runs before dismiss(), so when WeChat is missing the dialog stays
			// open and the user can pick Alipay instead.
			if (!api.isWXAppInstalled()) {
				Toast.makeText(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
				return;
			}
			dismiss();
			Controller.getInstant().getWxPayInfo(dealId, new GenericCallbackForObj<EntityWxPayInfoBody.WxPayInfo>(mActivity,
					new TypeToken<BaseEntityBody<EntityWxPayInfoBody.WxPayInfo>>() {
					}.getType()) {
				@Override
				public void onSuccessForObj(EntityWxPayInfoBody.WxPayInfo body) throws Exception {
					// Each response field is copied to the PayReq field the SDK expects;
					// packagevalue comes from the JSON key "package".
					PayReq req = new PayReq();
					req.appId = body.appid;
					req.partnerId = body.partnerid;
					req.prepayId = body.prepayid;
					req.nonceStr = body.noncestr;
					req.timeStamp = body.timestamp;
					req.packageValue = body.packagevalue;
					req.sign = body.sign;
					api.sendReq(req); // 发起微信支付请求
				}
			});
			return;
		}
		// Every click that is not the WeChat button, including the Alipay button, falls through to
		// this Alipay path.
		dismiss();
		Controller.getInstant().getAliPayInfo(dealId, new GenericCallbackForObj<EntityAliPayInfoBody.AliPayInfo>(mActivity,
				new TypeToken<BaseEntityBody<EntityAliPayInfoBody.AliPayInfo>>() {
				}.getType()) {
			@Override
			public void onSuccessForObj(final EntityAliPayInfoBody.AliPayInfo body) throws Exception {
				// PayTask.pay blocks until the user finishes in the Alipay flow, so it must not
				// run on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String result = new PayTask(mActivity).pay(body.payinfo);
						// The result is posted to the main looper because onPayResult starts an
						// activity from mActivity.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								onPayResult(new Result(result).resultStatus);
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * "9000" 为支付成功，其它都进入支付失败
	 */
	private void onPayResult(String resultStatus) {
		// The extra is 0 only when the status equals "9000"; any other status, including a null
		// one (TextUtils.equals accepts null), gives 1.
		Intent intent = new Intent(mActivity, H5PayEntryActivity.class);
		intent.putExtra("ALIPAY_RESULT_CODE", TextUtils.equals(resultStatus, "9000") ? 0 : 1);
		mActivity.startActivity(intent);
	}
}
