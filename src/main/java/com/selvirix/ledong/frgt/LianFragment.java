/*
 * Home tab holding entry buttons for the other tabs and a city picker. It also loads the web links
 * for the current city. Every action is sent as a message to the handler set by the host, which
 * switches tabs or refreshes links. A city change calls handleCityUpdate, which loads the links
 * again for the new city.
 */
package com.selvirix.ledong.frgt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selvirix.ledong.R;
import com.selvirix.ledong.frgt.base.CityFragment;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.menu.MenuApi;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.ui.findcoach.CoachActivityUseFragment;

/**
 * 首页的初炼 tab：进入其它 tab 的入口，并加载当前城市的网页链接（加载后通知首页刷新各 tab 的链接）
 */
public class LianFragment extends CityFragment implements View.OnClickListener {
	/**
	 * Each fragment instance owns its own MenuApi.
	 */
	private final MenuApi mMenuApi = new MenuApi();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_lian, container, false);
		llLeftCity = getView(rootView, R.id.base_layout_city);
		tvLeftCity = getView(rootView, R.id.base_tv_left_city);
		// The city name is filled at creation; later changes go through updateLeftCity.
		tvLeftCity.setText(GlobalController.getCityName());
		llLeftCity.setOnClickListener(this);
		LinearLayout entries = getView(rootView, R.id.ll_lian_entries);
		// Every child of the entry row gets this listener; children whose ids are not in onClick
		// fall to default and do nothing.
		for (int i = 0; i < entries.getChildCount(); i++) {
			entries.getChildAt(i).setOnClickListener(this);
		}
		loadH5Links();
		return rootView;
	}

	private void loadH5Links() {
		// The city id is sent as a string, so 3 becomes "3".
		mMenuApi.loadH5Config("" + GlobalController.mCitiID, new BaseCallback() {
			@Override
			public void onSuccess(String response) throws Exception {
				// On success the host is only notified to refresh the links; the check skips this
				// when no handler has been set yet.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(CoachActivityUseFragment.H5CONFIG_MODIFY);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tab entry maps to one host message constant that the host uses to switch tabs.
		switch (v.getId()) {
		case R.id.base_layout_city:
			showCityPopupWindow(v, 0);
			break;
		case R.id.tv_lian_coach:
			mHandler.sendEmptyMessage(CoachActivityUseFragment.FRG_COACH);
			break;
		case R.id.tv_lian_course:
			mHandler.sendEmptyMessage(CoachActivityUseFragment.FRG_COURSE);
			break;
		case R.id.tv_lian_partner:
			mHandler.sendEmptyMessage(CoachActivityUseFragment.FRG_PATERNER);
			break;
		case R.id.tv_lian_mine:
			mHandler.sendEmptyMessage(CoachActivityUseFragment.FRG_SETTING);
			break;
		default:
			break;
		}
	}

	/**
	 * A new city means new web links, so the same load runs again.
	 */
	@Override
	public void handleCityUpdate() throws Exception {
		loadH5Links();
	}
}
