/*
 * Shows one coach. onCreate reads COACH_ID (0 when absent), builds the views, then loadCoach
 * fetches the coach and fills them. The order button needs the coach loaded and a logged-in user;
 * it then passes the id, name and price to an order screen. onResume reloads only when
 * ALREADY_BOUGHT_CLASSCARD was set, and clears the flag so the reload happens once.
 */
package com.selvirix.ledong.ui.findcoach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.CustomBitmapLoadCallBack;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.ui.findpartner.OrderPartnerActivity;
import com.selvirix.ledong.ui.findpartner.PartnerDetailActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.LPUtils;
import com.google.gson.reflect.TypeToken;

/**
 * 教练详情（COACH_ID）：头像、名字、项目与级别、价格、上课地点、签名，立即预约
 */
public class CoachDetailActivity extends BaseActivity implements View.OnClickListener {
	/** 买过课卡后回到详情时重新加载 */
	public static boolean ALREADY_BOUGHT_CLASSCARD = false;

	protected int coachId;
	/**
	 * Null until the first load succeeds, so onClick ignores the order button until then.
	 */
	protected EntityCoach coach;
	private ImageView ivHead;
	private TextView tvName, tvLevel, tvPrice, tvPlace, tvSignature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_coach_detail);
		hideTitle();
		coachId = getIntent().getIntExtra("COACH_ID", 0);
		initViews();
		loadCoach();
	}

	protected void initViews() {
		((TextView) findViewById(R.id.coach_detail_base_tv_center)).setText("教练详情");
		ivHead = getView(R.id.iv_coach_detail_head);
		tvName = getView(R.id.tv_coach_detail_name);
		tvLevel = getView(R.id.tv_coach_detail_level);
		tvPrice = getView(R.id.tv_coach_detail_price);
		tvPlace = getView(R.id.tv_coach_detail_place);
		tvSignature = getView(R.id.tv_coach_detail_signature);
		getView(R.id.coach_detail_iv_back).setOnClickListener(this);
		getView(R.id.btn_coach_detail_order).setOnClickListener(this);
	}

	private void loadCoach() {
		showProgDialog(4);
		mController.getCoachInfo("" + coachId, new GenericCallbackForObj<EntityCoach>(this,
				new TypeToken<BaseEntityBody<EntityCoach>>() {
				}.getType()) {
			@Override
			public void onSuccessForObj(EntityCoach body) throws Exception {
				dismissProgDialog();
				coach = body;
				BitmapHelp.getBitmapUtils(CoachDetailActivity.this).display(ivHead, body.head_pic_url_full_path,
						new CustomBitmapLoadCallBack());
				tvName.setText(body.name);
				// train_flag is parsed as an int sport id, and the sport name is joined to the
				// level name by one space.
				tvLevel.setText(LPUtils.getSportNameFromID(Integer.parseInt(body.train_flag)) + " "
						+ LPUtils.getCoachLevel(body.coach_level));
				// price_1v1 is in hundredths and is cut by integer division, so "15050" shows as
				// 150元/小时.
				tvPrice.setText(Integer.parseInt(body.price_1v1) / 100 + "元/小时");
				// 多个地点以 "||" 分隔，显示在一行
				String place = "1".equals(body.is_d2d) ? body.d2d_location : body.fixed_location;
				// A coach with is_d2d "1" shows d2d_location; any other value shows
				// fixed_location. For example, "A||B" becomes "A   B".
				tvPlace.setText(place.replaceAll("\\|\\|", "   "));
				tvSignature.setText(body.signature);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ALREADY_BOUGHT_CLASSCARD) {
			ALREADY_BOUGHT_CLASSCARD = false;
			loadCoach();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.coach_detail_iv_back) {
			finish();
		} else if (coach != null) {
			if (!Constant.ISLOGIN) {
				LoginActivity.startIntent(this, null);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("COACH_ID", coachId);
			bundle.putString("coach_name", coach.name);
			bundle.putString("price", coach.price_1v1);
			// PartnerDetailActivity inherits this screen. There the same button opens the partner
			// order screen; everywhere else it opens the coach order screen.
			if (this instanceof PartnerDetailActivity) {
				OrderPartnerActivity.startIntent(this, bundle);
			} else {
				OrderCoachActivity.startIntent(this, bundle);
			}
		}
	}

	/**
	 * Always launches CoachDetailActivity itself, never a subclass. FLAG_ACTIVITY_CLEAR_TOP reuses
	 * an instance already in the task and closes the activities above it.
	 */
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, CoachDetailActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
