/*
 * Lists the user's deals for the deal_state passed in the arguments, ten per page, in a
 * pull-to-refresh XListView. onResume and pull-down reset to page 1 and empty the list, and
 * load-more asks for the next page. Each response is appended to deals, which is also the
 * adapter's backing list, and showDeals then updates the list, the indicators and the empty text.
 * Tapping a row opens the order detail for that deal_id.
 */
package com.selvirix.ledong.frgt.mineledong.mineorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.EntityUserDeal;
import com.selvirix.ledong.frgt.base.BaseFragment;
import com.selvirix.ledong.ui.mineledong.appointment.OrderDetailActivity;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 某个状态（deal_state：0 全部，1 待确认，2 待付款）的订单，十条一页，点开看订单详情
 */
public class AppointListFragment extends BaseFragment implements XListView.IXListViewListener {
	private static final int PAGE_SIZE = 10;
	private final List<EntityUserDeal> deals = new ArrayList<EntityUserDeal>();
	private XListView lvDeal;
	private TextView tvEmpty;
	private ArrayAdapter<EntityUserDeal> mAdapter;
	/**
	 * The next page to request, starting at 1; it advances only after a page arrives.
	 */
	private int page = 1;

	/**
	 * Gson target for the list response: sum is the server's total number of deals and deal_list
	 * holds one page of them.
	 */
	public static class DealPage implements Serializable {
		public int sum;
		public List<EntityUserDeal> deal_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frg_appoint_list, container, false);
		lvDeal = getView(rootView, R.id.lv_deal);
		tvEmpty = getView(rootView, R.id.tv_deal_empty);
		mAdapter = new ArrayAdapter<EntityUserDeal>(getActivity(), R.layout.item_lv_type, deals) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				EntityUserDeal deal = getItem(position);
				// price is an amount in cents held as a string, and integer division drops the
				// remainder, so "1999" shows as 19元.
				tv.setText(deal.getCoach_name() + "  " + deal.getCourse_name() + "  " + Integer.parseInt(deal.getPrice()) / 100 + "元");
				return tv;
			}
		};
		lvDeal.setAdapter(mAdapter);
		lvDeal.setXListViewListener(this);
		lvDeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是列表头
				if (position > 0 && position <= deals.size()) {
					Bundle bundle = new Bundle();
					// Hence the minus one: position 1 maps to deals.get(0).
					bundle.putString("deal_id", deals.get(position - 1).getDeal_id());
					OrderDetailActivity.startIntent(getActivity(), bundle);
				}
			}
		});
		return rootView;
	}

	/** 每次回到列表都重新加载，显示订单的当前状态 */
	@Override
	public void onResume() {
		super.onResume();
		onXListRefresh();
	}

	@Override
	public void onXListRefresh() {
		page = 1;
		// The clear is needed because the response appends to deals; without it the first page
		// would appear twice.
		deals.clear();
		load();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	private void load() {
		// getArguments() must carry "deal_state"; page and page size are sent as strings.
		Controller.getInstant().getDealList(getArguments().getString("deal_state"), "" + page, "" + PAGE_SIZE,
				new GenericCallbackForObj<DealPage>(getActivity(), new TypeToken<BaseEntityBody<DealPage>>() {
				}.getType()) {
					@Override
					public void onSuccessForObj(DealPage body) throws Exception {
						deals.addAll(body.deal_list);
						page++;
						// More pages exist while fewer than sum deals are loaded. With sum 23,
						// pages 1, 2 and 3 bring the list to 10, 20 and 23, so load-more turns off
						// after the third.
						showDeals(deals.size() < body.sum);
					}

					@Override
					public void onSuccessWithoutSuccessCode(EntityBase entity) throws Exception {
						// A non-success response still stops both indicators and disables
						// load-more, and it keeps whatever is already loaded.
						showDeals(false);
					}
				});
	}

	private void showDeals(boolean hasMore) {
		mAdapter.notifyDataSetChanged();
		lvDeal.stopRefresh();
		lvDeal.stopLoadMore();
		lvDeal.setPullLoadEnable(hasMore);
		tvEmpty.setVisibility(deals.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
