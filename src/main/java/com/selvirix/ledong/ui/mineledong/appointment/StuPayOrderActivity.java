/*
 * Loads an existing order by the id passed in the intent and shows its coach, course and price,
 * then opens the payment dialog for that same order when the pay button is tapped. The fetched
 * order is kept in a field that the load callback and the click handler share, so payment can only
 * start after the load has succeeded.
 */
package com.selvirix.ledong.ui.mineledong.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.dialog.CreateDealDialog;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityUserDeal;
import com.selvirix.ledong.system.BaseActivity;
import com.google.gson.reflect.TypeToken;

/**
 * 支付已有的订单（dealId）
 */
public class StuPayOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Null until getDealInfo_311 succeeds; onClick checks it, so taps before then do nothing.
	 */
	private EntityUserDeal deal;
	private String dealId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_order_detail);
		addLeftBtn(12);
		addCenter(31, "支付订单");
		// Read under the key "dealId", so callers of startIntent must put it in the bundle.
		dealId = getIntent().getStringExtra("dealId");
		getView(R.id.btn_deal_pay).setOnClickListener(this);
		new DealApi().getDealInfo_311(dealId, new GenericCallbackForObj<EntityUserDeal>(this,
				new TypeToken<BaseEntityBody<EntityUserDeal>>() {
				}.getType()) {
			// The price is parsed as an integer and divided by 100 with integer division, so
			// "12345" is shown as "123元"; the pay button becomes visible only here.
			@Override
			public void onSuccessForObj(EntityUserDeal body) throws Exception {
				deal = body;
				((TextView) getView(R.id.tv_deal_coach)).setText(body.getCoach_name() + "  " + body.getCourse_name());
				((TextView) getView(R.id.tv_deal_price)).setText(Integer.parseInt(body.getPrice()) / 100 + "元");
				getView(R.id.btn_deal_pay).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The dialog gets this order's id, its deal type parsed to an int, the course name and the
		// sub id.
		if (deal != null) {
			new CreateDealDialog(this, dealId, Integer.parseInt(deal.getDeal_type()), deal.getCourse_name(),
					deal.getSub_id()).show();
		}
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, StuPayOrderActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
