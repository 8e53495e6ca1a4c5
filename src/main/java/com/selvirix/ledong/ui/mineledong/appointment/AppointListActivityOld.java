/*
 * Shows three appointment lists in a swipeable pager kept in step with a radio group. initData
 * fills the fragment list that the adapter reads, each fragment receiving a deal_state argument.
 * Checking a radio button moves the pager, and selecting a page checks the radio child at the same
 * index. Activity results are passed to the first page only.
 */
package com.selvirix.ledong.ui.mineledong.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvirix.ledong.R;
import com.selvirix.ledong.frgt.mineledong.mineorder.AppointListFragment;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.views.SwipeCtrlViewPager;

import java.util.ArrayList;
import java.util.List;

public class AppointListActivityOld extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	/**
	 * Sole data source of the adapter; positions in this list are the pager's page indexes.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private RadioGroup mRGAppoint;
	private SwipeCtrlViewPager mVPAppoint;

	private FragmentStatePagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.appoint_list_activity_old);

		addLeftBtn(12);
		addCenter(31, "私教订单");
		initViews();
		initData();
	}

	private void initViews() {
		mVPAppoint = (SwipeCtrlViewPager) getView(R.id.vp_appoint);
		mRGAppoint = (RadioGroup) getView(R.id.mineord_coach_rg_ope);

		// Created while the list is still empty, so getCount is 0 until initData adds the pages
		// and calls notifyDataSetChanged.
		mPagerAdapter = new AppointStatePagerAdapter(getSupportFragmentManager());
		mVPAppoint.setAdapter(mPagerAdapter);
		mVPAppoint.setPagingEnabled(true);
		mRGAppoint.setOnCheckedChangeListener(this);
		mVPAppoint.setOnPageChangeListener(this);
	}

	private void initData() {
		// 页签顺序：全部 / 待付款 / 待确认
		mFragments.add(getAppointFragment(0));
		// Page 1 gets deal_state 2 and page 2 gets deal_state 1, so the needpay tab (page 1) shows
		// state "2" and the needaffirm tab (page 2) shows state "1".
		mFragments.add(getAppointFragment(2));
		mFragments.add(getAppointFragment(1));

		mPagerAdapter.notifyDataSetChanged();
	}

	private AppointListFragment getAppointFragment(int deal_state) {
		AppointListFragment fragment = new AppointListFragment();
		Bundle bundle = new Bundle();
		// Passed as a String, e.g. 2 becomes "2".
		bundle.putString("deal_state", String.valueOf(deal_state));
		fragment.setArguments(bundle);
		return fragment;
	}

	private class AppointStatePagerAdapter extends FragmentStatePagerAdapter {
		public AppointStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		/**
		 * Empty body, so pages leaving the offscreen range skip the base adapter's removal of the
		 * fragment.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids map to page indexes 0, 1 and 2; any other id leaves the pager where it is.
		switch (checkedId) {
			case R.id.mineord_coach_rb_all:
				mVPAppoint.setCurrentItem(0, true);
				break;
			case R.id.mineord_coach_rb_needpay:
				mVPAppoint.setCurrentItem(1, true);
				break;
			case R.id.mineord_coach_rb_needaffirm:
				mVPAppoint.setCurrentItem(2, true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Relies on radio child order matching page order. setChecked fires onCheckedChanged, which
	 * only asks for the page already shown.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) mRGAppoint.getChildAt(position)).setChecked(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the "全部" page (deal_state 0) gets the result; the other two pages do not.
		mFragments.get(0).onActivityResult(requestCode, resultCode, data);
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, AppointListActivityOld.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	@Override
	public void onLeftBtnClick(int event_type) {
		super.onLeftBtnClick(event_type);
		finish();
	}
}
