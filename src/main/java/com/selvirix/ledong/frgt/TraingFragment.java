/*
 * Shows a paged, filterable list of training courses fetched from the server for the current city.
 * Paging and filter values all live in the inherited params map. onCreateView, pull-to-refresh,
 * load-more, filter picks and city changes each update that map and call initData. initData turns
 * the map into a GET query and, on success, fills or extends the TrainingAdapter. m_iIndex and
 * m_iPageCount decide whether load-more stays enabled.
 */
package com.selvirix.ledong.frgt;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.selvirix.ledong.adapter.TrainingAdapter;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.training.EntityTraining;
import com.selvirix.ledong.entity.training.EntityTrainingBody;
import com.selvirix.ledong.frgt.base.CityFragment;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.maxwin.view.XListView;

/**
 * @ClassName: TraingFragment
 * @Description: 训练界面的fragment
 */
public class TraingFragment extends CityFragment implements XListView.IXListViewListener, View.OnClickListener {

	private LinearLayout layout_type, layout_kind, layout_people;// 类型、种类、人群
	private View rootView;

	/**
	 * The 1-based page the next request asks for. initData raises it after each page arrives, and
	 * refresh, filter and city changes reset it to 1.
	 */
	private int m_iIndex = 1;// 页数
	private int m_iPageSize = 10;// 每页数量
	/**
	 * Total page count, worked out only from the first page's response.
	 */
	private int m_iPageCount;// 页总数

	private XListView lvTraining;
	private TrainingAdapter trainingAdapter;
	private TextView tvNoCoachTip;
	private AppContext m_appContext;

	private String[] arrKind = { "全部类型", "单课程", "系列课" };
	/**
	 * Ids are parallel to arrKind by position. Id 0 is the "all" entry and removes the filter
	 * instead of sending it.
	 */
	private Integer[] kinds = { 0, 1, 2 }; // ids
	private String[] studentType = { "全部人群", "成年人", "青少年", "少儿" };
	private Integer[] students = { 0, 1, 2, 3 }; // ids

	/**
	 * @Fields mPopWin : PopupWindow 对象
	 */
	private PopupWindow mPopWin;
	private TextView tvCenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_training, container, false);
		m_appContext = AppContext.getInstance();
		initView();
		tvLeftCity.setText(GlobalController.getCityName());
		// Reset here so a view recreated on the same fragment instance starts again from page 1.
		m_iIndex = 1;
		m_iPageSize = 10;
		params.put("page", "" + m_iIndex);
		params.put("num", "" + m_iPageSize);
		params.put("city_id", "" + GlobalController.mCitiID);
		initData(params);
		return rootView;
	}

	private void initView() {
		lvTraining = (XListView) rootView.findViewById(R.id.lv_training);
		layout_kind = (LinearLayout) rootView.findViewById(R.id.layout_kind);
		layout_type = (LinearLayout) rootView.findViewById(R.id.layout_type);
		layout_people = (LinearLayout) rootView.findViewById(R.id.layout_people);
		llLeftCity = (LinearLayout) rootView.findViewById(R.id.base_layout_city);
		tvLeftCity = (TextView) rootView.findViewById(R.id.base_tv_left_city);
		tvNoCoachTip = (TextView) rootView.findViewById(R.id.tv_no_coach_tip);

		// Load-more stays off until a page with data arrives in initData.
		lvTraining.setPullLoadEnable(false);
		lvTraining.setPullRefreshEnable(true);
		trainingAdapter = new TrainingAdapter(getActivity());
		lvTraining.setAdapter(trainingAdapter);
		initListener();
	}

	private void initListener() {
		lvTraining.setXListViewListener(this);
		layout_kind.setOnClickListener(this);
		layout_type.setOnClickListener(this);
		layout_people.setOnClickListener(this);
		llLeftCity.setOnClickListener(this);
		lvTraining.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			}
		});
	}

	// 初始数据
	private void initData(Map<String, String> param) {
		// Re-reads the city id into the shared map on every request, so a city change takes
		// effect. Every caller here passes that same map as param.
		params.put("city_id", "" + GlobalController.mCitiID);
		StringBuilder sb = new StringBuilder("?");
		for(String key : param.keySet()){
			String value = param.get(key);
			// Pairs follow the map's key order, and the query keeps a trailing "&".
			sb.append((key + "=" + value + "&"));
		}
		String url = "https://api.coachapp.example/traininfo/GetTrainInfoList" + sb.toString();
		final HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						dismissProgDialog();
						stopLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgDialog();
						String result = responseInfo.result;
						http.printCookieStore();
						if (result != null) {
							EntityTraining coach = GsonQuick.fromJsontoBean(result, EntityTraining.class);
							if (coach == null) {
								stopLoad();
								return;
							}
							EntityTrainingBody body = coach.body;
							if (body != null) {
								lvTraining.setVisibility(View.VISIBLE);
								tvNoCoachTip.setVisibility(View.GONE);
								// A page index of 1 or less means a fresh load. The page count is
								// set from body.sum, and old rows are dropped before adding.
								// Example: sum 23 with page size 10 gives 23 % 10 = 3, so 23 / 10
								// + 1 = 3 pages.
								if (m_iIndex <= 1) {
									m_iPageCount = Integer.parseInt(body.sum) % m_iPageSize == 0 ? Integer
											.parseInt(body.sum) / m_iPageSize : Integer.parseInt(body.sum)
											/ m_iPageSize + 1;
									trainingAdapter.clear();
								}
								trainingAdapter.addAll(body.coachlist);
								lvTraining.setPullLoadEnable(true);
								// Advances to the page onLoadMore will ask for next.
								m_iIndex++;
							} else {// 没有对应的教练信息
								// For head code 120001 the list is hidden and the server's message
								// is shown in its place. Any other empty body only turns off
								// load-more.
								if (coach.head.retCode == 120001) {
									lvTraining.setVisibility(View.GONE);
									tvNoCoachTip.setVisibility(View.VISIBLE);
									tvNoCoachTip.setText(coach.head.retMsg);
								} else {
									lvTraining.setPullLoadEnable(false);
								}
							}
						}
						stopLoad();
						// Example: with 3 pages, after page 3 loads m_iIndex is 4, so load-more is
						// disabled.
						if (m_iIndex > m_iPageCount) {
							lvTraining.setPullLoadEnable(false);
						}
					}
				});
	}

	@Override
	public void onXListRefresh() {
		m_iIndex = 1;
		params.put("page", "" + m_iIndex);
		params.put("num", "" + m_iPageSize);
		initData(params);
	}

	@Override
	public void onLoadMore() {
		// m_iIndex already points at the next page, because initData raised it after the last
		// success.
		params.put("page", "" + m_iIndex);
		params.put("num", "" + m_iPageSize);
		initData(params);
	}

	// 停止更新
	private void stopLoad() {
		lvTraining.stopLoadMore();
		lvTraining.stopRefresh();
	}

	@Override
	public void onClick(View view) {
		// Closes any open filter popup first, so at most one is shown.
		if (mPopWin != null) {
			mPopWin.dismiss();
		}
		if (view == layout_type) {
			// 统计数据 更多训练项目
			MobclickAgent.onEvent(getActivity(), "21005002");

			// Type 1 writes train_type, type 2 writes class_type, and type 3 writes student_type
			// in the popup's item handler.
			showPopupWindow(view, 1, GlobalController.SportTypes.arrType, GlobalController.SportTypes.types);
		} else if (view == layout_kind) {
			// 统计数据 更多训练课程种类
			MobclickAgent.onEvent(getActivity(), "21005001");
			showPopupWindow(view, 2, arrKind, kinds);
		} else if (view == layout_people) {
			// 统计数据 更多训练课程针对人群
			MobclickAgent.onEvent(getActivity(), "21005003");
			showPopupWindow(view, 3, studentType, students);
		} else {
			switch (view.getId()) {
			case R.id.base_layout_city:
				showCityPopupWindow(view, 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示listview
	 * 
	 * @param v
	 *            显示在某个view的下面
	 */
	public void showPopupWindow(final View v, final int type, final String[] data, final Integer[] ids) {
		ListView lv = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_popup, null);
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_lv_type, data));
		mPopWin = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); // 注意宽高设置
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(v);
		mPopWin.update();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Expects the clicked layout's first child to be a TextView. It is relabelled with
				// the chosen entry.
				TextView tv = (TextView) ((LinearLayout) v).getChildAt(0);
				tv.setText(data[position]);
				mPopWin.dismiss();
				switch (type) {
				case 1: // 训练项目
					// Id 0 ("all") removes the key, so the server gets no filter for it.
					if (ids[position] == 0) {
						params.remove("train_type");
					} else {
						params.put("train_type", "" + String.valueOf(ids[position]));
					}
					break;
				case 2: // 训练课程种类
					if (ids[position] == 0) {
						params.remove("class_type");
					} else {
						params.put("class_type", "" + String.valueOf(ids[position]));
					}
					break;
				case 3: // 训练课程针对人群
					if (ids[position] == 0) {
						params.remove("student_type");
					} else {
						params.put("student_type", "" + String.valueOf(ids[position]));
					}
					break;
				}
				// Any filter change restarts from page 1 with an empty list. Other filters already
				// in params are kept.
				m_iIndex = 1;
				params.put("page", "1");
				trainingAdapter.clear();
				initData(params);
			}
		});
	}

	@Override
	public void handleCityUpdate() throws Exception {
		// Same reset as a filter change. initData then picks up the new city id.
		m_iIndex = 1;
		params.put("page", "1");
		trainingAdapter.clear();
		initData(params);
	}

}
