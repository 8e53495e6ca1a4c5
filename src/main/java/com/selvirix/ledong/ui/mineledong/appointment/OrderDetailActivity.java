/*
 * Shows one deal and the actions its state allows. onResume reloads the deal every time the screen
 * returns, so paying or confirming elsewhere is reflected. loadDeal and cancelDeal are the two
 * hooks that subclasses replace to use other deal calls. The buttons do nothing until the first
 * load has stored the deal.
 */
package com.selvirix.ledong.ui.mineledong.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityUserDeal;
import com.selvirix.ledong.system.BaseActivity;
import com.google.gson.reflect.TypeToken;

/**
 * 订单详情（deal_id）：待付款的可以付款或取消，待确认的可以确认上课
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String STATE_TO_CONFIRM = "1";
	private static final String STATE_TO_PAY = "2";
	/**
	 * Indexed by the parsed deal_state, so "2" shows 待付款. Index 0 and states past the end show
	 * nothing.
	 */
	private static final String[] STATE_NAMES = { "", "待确认", "待付款", "已完成", "已取消" };

	protected final DealApi mDealApi = new DealApi();
	protected String dealId;
	/**
	 * Last loaded deal, passed whole to the confirm screen.
	 */
	private EntityUserDeal deal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_order_detail);
		addLeftBtn(12);
		addCenter(31, "订单详情");
		// deal_id stays null if the extra is missing. It is read once and used by every later
		// call.
		dealId = getIntent().getStringExtra("deal_id");
		getView(R.id.btn_deal_pay).setOnClickListener(this);
		getView(R.id.btn_deal_cancel).setOnClickListener(this);
		getView(R.id.btn_deal_confirm).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDeal(new GenericCallbackForObj<EntityUserDeal>(this, new TypeToken<BaseEntityBody<EntityUserDeal>>() {
		}.getType()) {
			@Override
			public void onSuccessForObj(EntityUserDeal body) throws Exception {
				deal = body;
				int state = Integer.parseInt(body.getDeal_state());
				((TextView) getView(R.id.tv_deal_coach)).setText(body.getCoach_name() + "  " + body.getCourse_name());
				((TextView) getView(R.id.tv_deal_price)).setText(Integer.parseInt(body.getPrice()) / 100 + "元");
				((TextView) getView(R.id.tv_deal_state)).setText(state < STATE_NAMES.length ? STATE_NAMES[state] : "");
				// A state of "2" shows pay and cancel and hides confirm. "1" shows only confirm,
				// and other states show no action.
				getView(R.id.btn_deal_pay).setVisibility(STATE_TO_PAY.equals(body.getDeal_state()) ? View.VISIBLE : View.GONE);
				getView(R.id.btn_deal_cancel).setVisibility(STATE_TO_PAY.equals(body.getDeal_state()) ? View.VISIBLE : View.GONE);
				getView(R.id.btn_deal_confirm).setVisibility(STATE_TO_CONFIRM.equals(body.getDeal_state()) ? View.VISIBLE : View.GONE);
			}
		});
	}

	protected void loadDeal(BaseCallback callback) {
		mDealApi.getDealInfo(dealId, callback);
	}

	protected void cancelDeal(BaseCallback callback) {
		mDealApi.cancelTrainDeal(dealId, callback);
	}

	@Override
	public void onClick(View v) {
		if (deal == null) {
			return;
		}
		if (v.getId() == R.id.btn_deal_pay) {
			Bundle bundle = new Bundle();
			// The pay screen receives the id under the key dealId, not deal_id.
			bundle.putString("dealId", dealId);
			StuPayOrderActivity.startIntent(this, bundle);
		} else if (v.getId() == R.id.btn_deal_cancel) {
			cancelDeal(new BaseCallback(this) {
				@Override
				public void onSuccess(String response) throws Exception {
					showToast("订单已取消");
					// Calls onResume directly to reload and redraw the now cancelled deal.
					onResume();
				}
			});
		} else {
			// Any other click is the confirm button, which is visible only for state "1".
			Bundle bundle = new Bundle();
			bundle.putSerializable("dealDetail", deal);
			SureCourseActivity.startIntent(this, bundle);
		}
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
