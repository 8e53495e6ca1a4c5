/*
 * Shows a partner or coach list by placing a PartnerListFragment into findcoach_frame. onCreate
 * runs three steps in order: initViews stores the fragment manager, handleIntent copies the filter
 * extras into fields, and initData builds the fragment from those fields. The isPartner flag picks
 * the title, and the left button closes the screen.
 */
package com.selvirix.ledong.ui.findpartner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selvirix.ledong.R;
import com.selvirix.ledong.frgt.partner.PartnerListFragment;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.system.LocalDataBase;
import com.lidroid.xutils.ViewUtils;

/**
 * 陪练/教练列表页： 嵌套 PartnerListFragment
 */
public class PartnerListActivity extends BaseActivity {
	private long m_lExitTime;

	/* 获取Layout控件 */
	private LinearLayout ll_coachactivity;
	/* 定义FragmentManager 对象管理器 */
	private FragmentManager fgManager;
	/* 有关本地持久化数据的对象 */
	private LocalDataBase infoLocalDatabase;

	private FragmentTransaction fgTransaction;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Filter values read from the launch extras and forwarded unchanged to the fragment; each
	 * stays null when absent.
	 */
	private String triantype;
	private String sub_triantype;
	private String city_id;
	private String coach_level;
	private boolean isPartner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_coach_list);
		ViewUtils.inject(this);
		initViews();
		// Must run before initData, because the fragment's arguments are copied from the fields
		// set here.
		handleIntent();
		initData();
	}

	private void handleIntent() {
		Bundle bundle = getIntent().getExtras();
		// Without extras the strings stay null and isPartner stays false, so the title becomes
		// "教练列表".
		if (bundle != null) {
			triantype = bundle.getString("triantype");
			sub_triantype = bundle.getString("sub_triantype");
			city_id = bundle.getString("city_id");
			coach_level = bundle.getString("coach_level");
			isPartner = bundle.getBoolean("isPartner");
		}
	}

	private void initData() {
		initFindCoachFrg();
	}

	private void initViews() {
		// Needed before initFindCoachFrg, which begins its transaction on this manager.
		fgManager = getSupportFragmentManager();
		ll_coachactivity = (LinearLayout) getView(R.id.ll_coachactivity);
		infoLocalDatabase = new LocalDataBase(this, "someinfo");
	}

	private void initFindCoachFrg() {
		if (isPartner) {
			addCenter(31, "陪练列表");
		} else {
			addCenter(31, "教练列表");
		}
		addLeftBtn(12);
		fgTransaction = fgManager.beginTransaction();
		PartnerListFragment partnerListFragment = new PartnerListFragment();
		// A new Bundle carries only these five keys, so any other launch extras do not reach the
		// fragment.
		Bundle bundle = new Bundle();
		bundle.putString("triantype", triantype);
		bundle.putString("sub_triantype", sub_triantype);
		bundle.putString("city_id", city_id);
		bundle.putString("coach_level", coach_level);
		bundle.putBoolean("isPartner", isPartner);
		partnerListFragment.setArguments(bundle);
		// replace, not add, clears whatever fragment the frame already holds. This step runs on
		// every onCreate, so after recreation a new fragment takes the place of any restored one.
		// The tag "FIND_COACH" lets the fragment be looked up later.
		fgTransaction.replace(R.id.findcoach_frame, partnerListFragment, "FIND_COACH");
		fgTransaction.commit();
	}

	@Override
	public void onLeftBtnClick(int type) {
		super.onLeftBtnClick(type);
		finish();
	}

	/**
	 * Unlike the other list and detail launchers, this one sets no CLEAR_TOP flag.
	 */
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, PartnerListActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
