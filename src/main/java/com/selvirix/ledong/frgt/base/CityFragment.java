/*
 * Base for home tabs that share the city picker and the top-right web-link menu. Changing the city
 * writes GlobalController.mCitiID. Each tab tracks the city its data was loaded for and calls
 * handleCityUpdate only when that differs from the global one. The host must call setHandler and
 * setFlag, and updateMapLink builds the menu after the links are loaded.
 */
package com.selvirix.ledong.frgt.base;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.menu.MenuApi;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.menu.EntityH5Config;
import com.selvirix.ledong.ui.h5.H5Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页各 tab 的基类：左上角的城市选择，右上角的网页链接菜单。城市变了由 handleCityUpdate 重新加载
 */
public abstract class CityFragment extends BaseFragment {
	protected View rootView;
	protected Map<String, String> params = new HashMap<String, String>();
	protected LinearLayout llLeftCity;
	protected TextView tvLeftCity;
	/** 右上角的链接菜单，有链接后才有 */
	protected PopupWindow rightMenu;
	/** 所在 tab 的编号 */
	protected int flag;
	protected Handler mHandler;
	/** 本页数据对应的城市 */
	private int mShownCityId = GlobalController.mCitiID;

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 城市变化后重新加载本页
	 */
	public abstract void handleCityUpdate() throws Exception;

	/**
	 * 加载广告，子类按需要重写
	 */
	protected void initBannerInfo(String city_id) {
	}

	/**
	 * 切到本页时更新城市名，其它页换过城市时重新加载
	 */
	public void updateLeftCity() {
		if (tvLeftCity != null) {
			tvLeftCity.setText(GlobalController.getCityName());
		}
		// For example, if the city changed from 1 to 2 on another tab, the values 1 and 2 differ,
		// so this tab reloads once and records 2. Without a view the record is left unchanged so
		// the reload happens later.
		if (getView() != null && mShownCityId != GlobalController.mCitiID) {
			mShownCityId = GlobalController.mCitiID;
			try {
				handleCityUpdate();
			} catch (Exception e) {
				// Load failures are only printed; the new city is already recorded, so it is not
				// retried.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 右上角菜单放该类型的网页链接
	 */
	public void updateMapLink(int type) {
		final EntityH5Config.EntityH5ConfigObj link = MenuApi.getH5Link(type);
		// Nothing happens when no link is configured for the type or the fragment is detached.
		if (link == null || getActivity() == null) {
			return;
		}
		TextView item = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_lv_type, null);
		item.setText(link.name);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightMenu.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("name", link.name);
				bundle.putString("url", link.url);
				H5Activity.startIntent(getActivity(), bundle);
			}
		});
		// Each call replaces rightMenu; the button's listener reads the field on each tap, so it
		// always shows the latest menu.
		rightMenu = new PopupWindow(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		rightMenu.setBackgroundDrawable(new BitmapDrawable());
		View right = getView() == null ? null : getView().findViewById(R.id.base_tv_right);
		if (right != null) {
			right.setVisibility(View.VISIBLE);
			// The button listener is attached only once, so repeated updates do not stack
			// listeners.
			if (!right.hasOnClickListeners()) {
				right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu drops 20 pixels below the button.
						rightMenu.showAsDropDown(v, 0, 20);
					}
				});
			}
		}
	}

	/**
	 * 城市列表，选中后换城市并重新加载本页
	 */
	public void showCityPopupWindow(View v, int type) {
		ListView lv = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_popup, null);
		// City names and GlobalController.cities must be parallel arrays, because the same
		// position indexes both.
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_lv_type, GlobalController.arrCity));
		final PopupWindow popWin = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWin.setBackgroundDrawable(new BitmapDrawable());
		popWin.showAsDropDown(v);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popWin.dismiss();
				// The id is written before updateLeftCity so that it sees the mismatch and reloads
				// this tab.
				GlobalController.mCitiID = GlobalController.cities[position];
				updateLeftCity();
			}
		});
	}
}
