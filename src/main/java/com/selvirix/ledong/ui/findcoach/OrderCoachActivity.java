/*
 * Books a coach using the extras passed by the detail screen. It shows the coach name, hourly
 * price and account balance, and lets the user pick a coupon through CouponActivity. On submit it
 * creates the deal and opens CreateDealDialog with the new deal id. couponId is shared between
 * onActivityResult, which fills it, and onClick, which sends it.
 */
package com.selvirix.ledong.ui.findcoach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.dialog.CreateDealDialog;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.training.EntityCreateDealBody;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.common.CouponActivity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.util.Map;

/**
 * 预约教练：选一对一或一对二、可选优惠券，下单后选择支付方式
 */
public class OrderCoachActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code matched in onActivityResult to recognise the coupon picker's answer.
	 */
	private static final int REQUEST_COUPON = 1;

	private Bundle bundle;
	private TextView tvCoupon;
	private RadioButton rdoOne;
	/**
	 * Stays null until a coupon is picked.
	 */
	private String couponId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_order_coach);
		addLeftBtn(12);
		addCenter(31, "预约");
		// A missing extras bundle is replaced by an empty one, so later getString and getInt calls
		// return null or 0 instead of failing.
		bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		initViews();
	}

	protected void initViews() {
		((TextView) getView(R.id.tv_order_coach_name)).setText(bundle.getString("coach_name"));
		String price = bundle.getString("price");
		((TextView) getView(R.id.tv_order_price)).setText(TextUtils.isEmpty(price) ? "" : Integer.parseInt(price) / 100 + "元/小时");
		rdoOne = getView(R.id.coach_order_rdo_one);
		tvCoupon = getView(R.id.tv_order_coupon);
		tvCoupon.setOnClickListener(this);
		getView(R.id.btn_order_submit).setOnClickListener(this);
		// The balance is fetched separately from the order and appears only when its reply
		// arrives, using the same division by 100.
		new DealApi().getBalance(new GenericCallbackForObj<Map<String, String>>(this,
				new TypeToken<BaseEntityBody<Map<String, String>>>() {
				}.getType()) {
			@Override
			public void onSuccessForObj(Map<String, String> body) throws Exception {
				((TextView) getView(R.id.tv_order_balance)).setText("余额：" + Integer.parseInt(body.get("balance")) / 100 + "元");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any click other than the coupon row is the submit button, since only these two views get
		// this listener.
		if (v.getId() == R.id.tv_order_coupon) {
			Intent intent = new Intent(this, CouponActivity.class);
			intent.putExtra("isUsingCoupon", true);
			startActivityForResult(intent, REQUEST_COUPON);
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("coach_id", "" + bundle.getInt("COACH_ID"));
		params.addQueryStringParameter("triantype", bundle.getString("triantype"));
		params.addQueryStringParameter("city_id", "" + GlobalController.mCitiID);
		// class_type is "1" when the one-on-one option is checked and "2" otherwise.
		params.addQueryStringParameter("class_type", rdoOne.isChecked() ? "1" : "2");
		params.addQueryStringParameter("coupon_id", couponId);
		showProgDialog(5);
		new DealApi().createCoachDeal(params, DealApi.fromWhere, new GenericCallbackForObj<EntityCreateDealBody>(this,
				new TypeToken<BaseEntityBody<EntityCreateDealBody>>() {
				}.getType()) {
			@Override
			public void onSuccessForObj(EntityCreateDealBody body) throws Exception {
				dismissProgDialog();
				new CreateDealDialog(OrderCoachActivity.this, body.deal_id, CreateDealDialog.DEAL_TYPE_COACH,
						bundle.getString("coach_name"), null).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COUPON && resultCode == RESULT_OK) {
			couponId = data.getStringExtra("coupon_id");
			// A picked card with card_value "500" shows as 优惠 5 元, and its id is kept for the next
			// submit.
			tvCoupon.setText("优惠 " + Integer.parseInt(data.getStringExtra("card_value")) / 100 + " 元");
		}
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, OrderCoachActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
