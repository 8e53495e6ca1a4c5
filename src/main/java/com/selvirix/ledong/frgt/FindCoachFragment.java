/*
 * Coach-booking tab that adds a one-time guide over the order button and a generic drop-down
 * picker. testShowCase defers the guide until a layout pass has placed the button. Dismissing the
 * guide records in shared preferences that it was seen. The picker writes the chosen text into the
 * tapped view and, for type 5, switches the global city and reloads through updateLeftCity.
 */
package com.selvirix.ledong.frgt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.lib.ui.ShowCaseView;

/**
 * 首页的约教练 tab
 */
public class FindCoachFragment extends FindCoachFragmentOld implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * 第一次进入时的引导，在布局完成、能取到位置后显示
	 */
	public void testShowCase() {
		// Registration is deferred to the next layout so the button has a real on-screen position
		// when onGlobalLayout measures it.
		if (getView() != null) {
			getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}

	@Override
	public void onGlobalLayout() {
		// The listener is removed first because global layout fires on every pass; without this
		// the guide would be built again on each relayout.
		getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
		View orderNow = getView().findViewById(R.id.tv_order_now);
		int[] location = new int[2];
		// The screen position is needed so the tip image can be placed next to the button.
		orderNow.getLocationOnScreen(location);
		// The mask is translucent black and highlights only the order button.
		ShowCaseView.Builder builder = new ShowCaseView.Builder(getActivity())
				.setMaskColour(Color.parseColor("#AA000000"))
				.setTarget(orderNow)
				.addView(ShowCaseView.getTipView(getActivity(), location, orderNow, R.drawable.guide_partner, 0, 0.5f));
		builder.setDismissDrawable(R.drawable.order_now_btn).setDismissText("");
		builder.setListener(new ShowCaseView.IShowcaseListener() {
			@Override
			public void onShowcaseDisplayed(ShowCaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(ShowCaseView showcaseView) {
				if (getActivity() != null) {
					SharedPreferences sp = getActivity().getSharedPreferences("CONSTANT", Context.MODE_PRIVATE);
					// commit writes the preference synchronously, so the flag is saved before the
					// activity can go away.
					sp.edit().putBoolean("prefFirstClickCoach", false).commit();
				}
			}
		});
		builder.show();
	}

	/**
	 * 弹出菜单；type 5 为城市，选中后换城市
	 */
	public void showPopupWindow(final View v, final int type, final String[] data, final Integer[] ids) {
		// data supplies the row labels; ids must be parallel to it, because the same position
		// indexes both.
		ListView lv = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_popup, null);
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_lv_type, data));
		final PopupWindow popWin = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so that touches outside this focusable popup close it.
		popWin.setBackgroundDrawable(new BitmapDrawable());
		popWin.showAsDropDown(v);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TextView) ((LinearLayout) v).getChildAt(0)).setText(data[position]);
				popWin.dismiss();
				// Only type 5 changes global state; updateLeftCity then sees a changed city and
				// reloads this tab.
				if (type == 5) {
					GlobalController.mCitiID = ids[position];
					updateLeftCity();
				}
			}
		});
	}
}
