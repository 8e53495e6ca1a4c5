/*
 * Lists coaches page by page from a GET endpoint and filters them with drop-down popups for type,
 * gender, level and city. Every filter choice and paging step writes into one shared params map,
 * which initData turns into the query string. The first page of a result sets the page count, and
 * later pages are added to the adapter. A second back press within two seconds exits the app. The
 * class also has helpers that fill a profile header from the logged-in user.
 */
package com.selvirix.ledong.ui.findcoach;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.CoachAdapter;
import com.selvirix.ledong.adapter.CustomBitmapLoadCallBack;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.entity.resp.EntityCoachBodyList;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.AppManager;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.maxwin.view.XListView;

public class CoachActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	@ViewInject(R.id.lv_coach)
	private XListView m_lvCoach;

	// 筛选
	@ViewInject(R.id.layout_type)
	private LinearLayout layout_type;
	@ViewInject(R.id.layout_sex)
	private LinearLayout layout_sex;
	@ViewInject(R.id.layout_level)
	private LinearLayout layout_level;

	private PopupWindow mPopWin;
	/**
	 * Labels are matched by index with the codes in types. Code 0 is the "all" entry, which
	 * removes the filter.
	 */
	private String[] arrType = { "羽毛球", "网球", "高尔夫", "全部" };
	private Integer[] types = { 1, 2, 4, 0 };
	/**
	 * Labels are matched by index with the codes in levels. As with types, 0 means no level
	 * filter.
	 */
	private String[] arrLevel = { "陪练", "初级", "中级", "高级", "全部" };
	private Integer[] levels = { 1, 2, 3, 4, 0 };

	private CoachAdapter m_adapterCoach;

	/**
	 * Next page to request, starting at 1. It only moves forward after a successful reply with a
	 * body, so a failed request retries the same page.
	 */
	private int m_iIndex = 1;
	private int m_iPageSize = 10;
	/**
	 * Total pages, computed from the first page's reply.
	 */
	private int m_iPageCount;
	private AppContext m_appContext;
	/**
	 * Query parameters for the next request: page, num and city_id, plus any active filters.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Time of the last back press that showed the exit hint.
	 */
	long m_lExitTime;

	boolean isFindCoach = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.m_appContext = AppContext.getInstance();
		setContentLayout(R.layout.activity_coach);
		// Injection must come after the layout is set, so that the @ViewInject fields resolve. It
		// must also come before initViews, which uses those fields.
		ViewUtils.inject(this);
		addCenter(31, "乐动");
		addRightBtn(25, "快速预约");
		addLeftBtn(TYPE_LEFT_CITY);
		initViews();

		// The first request is page 1 with ten items in the current global city.
		params.put("page", "" + m_iIndex);
		params.put("num", "" + m_iPageSize);
		params.put("city_id", "" + GlobalController.mCitiID);

		initData(params);
	}

	private void initViews() {
		// Load-more stays off until a page has arrived.
		m_lvCoach.setPullLoadEnable(false);
		m_lvCoach.setPullRefreshEnable(true);
		m_adapterCoach = new CoachAdapter(this);
		m_lvCoach.setAdapter(m_adapterCoach);

		initListener();
	}

	private void initListener() {

		layout_type.setOnClickListener(this);
		layout_sex.setOnClickListener(this);
		layout_level.setOnClickListener(this);

		m_lvCoach.setXListViewListener(this);
		m_lvCoach.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the list header; adapter rows start at position 1.
				if (position == 0) {
					// 不处理
				} else {
					EntityCoach coach = (EntityCoach) m_adapterCoach
							.getItem(position - 1);
					Bundle bundle = new Bundle();
					// coach_id arrives as a string and is parsed to an int, which throws if it is
					// not numeric.
					bundle.putInt("COACH_ID", Integer.parseInt(coach.coach_id));

					CoachDetailActivity.startIntent(CoachActivity.this, bundle);

				}
			}
		});
	}

	@Override
	public void onRightBtnClick(int key) {
		super.onRightBtnClick(key);
		showToast("敬请期待");
	}

	@Override
	public void onLeftBtnClick(int key, View v) {
		super.onLeftBtnClick(key);
		// Code 5 makes the chosen entry update city_id.
		showPopupWindow(v, 5, GlobalController.arrCity, GlobalController.cities);
	}

	private void initData(Map<String, String> param) {
		showProgDialog(4);
		// Each pair is added as key=value&, in the map's iteration order, and the trailing '&' is
		// left in place.
		StringBuilder sb = new StringBuilder("?");
		Iterator<String> it = param.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = param.get(key);
			sb.append(key + "=" + value + "&");
		}
		String url = "http://api.sportapp.example/coachinfo/GetCoachList"
				+ sb.toString();

		HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {

						dismissProgDialog();
						stopLoad();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						dismissProgDialog();
						String result = responseInfo.result;

						if (result != null) {
							EntityCoachBodyList coach = GsonQuick.fromJsontoBean(result, EntityCoachBodyList.class);
							EntityCoachBodyList.EntityJsonCoach body = coach.body;
							if (body != null) {
								// Only the first page sets the page count and image prefix and
								// clears earlier rows, so a refresh replaces the list while later
								// pages append. Example: sum 23 with page size 10 gives 23 % 10 =
								// 3, so 2 + 1 = 3 pages; a sum of 20 gives exactly 2.
								if (m_iIndex <= 1) {
									m_iPageCount = body.sum % m_iPageSize == 0 ? body.sum
											/ m_iPageSize
											: body.sum / m_iPageSize + 1;

									// pic_fix
									m_adapterCoach.setFixPic(body.pic_fix);

									m_adapterCoach.clear();
								}
								m_adapterCoach.addAll(body.coachlist);
								m_lvCoach.setPullLoadEnable(true);
								// The page counter moves forward only after rows were added.
								m_iIndex++;
							} else {
								m_lvCoach.setPullLoadEnable(false);
							}
						}

						stopLoad();
						// This check runs even after a failed parse path. Example: with 3 pages,
						// after page 3 arrives the index is 4 > 3, so load-more is turned off.
						if (m_iIndex > m_iPageCount) {
							m_lvCoach.setPullLoadEnable(false);
						}
					}
				});
	}

	/**
	 * Opens the list with any given extras, reusing an existing instance through
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, CoachActivity.class);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	@Override
	public void onXListRefresh() {
		// A pull-to-refresh restarts at page 1 but keeps the active filters in params.
		m_iIndex = 1;

		params.put("page", "" + m_iIndex);
		params.put("num", "" + m_iPageSize);
		initData(params);
	}

	@Override
	public void onLoadMore() {
		// This requests the page that m_iIndex points to after the last success.
		params.put("page", "" + m_iIndex);
		params.put("num", "" + m_iPageSize);
		initData(params);
	}

	private void stopLoad() {
		m_lvCoach.stopLoadMore();
		m_lvCoach.stopRefresh();
	}

	/**
	 * Shows a drop-down under v, as wide as v. A tap writes the chosen code into params for the
	 * given type (1 type, 2 gender, 3 level, 5 city) and reloads from page 1. ids must match data
	 * by index.
	 */
	private void showPopupWindow(View v, final int type, final String[] data,
			final Integer[] ids) {
		ListView lv = (ListView) LayoutInflater.from(this).inflate(
				R.layout.layout_popup, null);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_lv_type,
				data));

		mPopWin = new PopupWindow(lv, v.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(v);
		mPopWin.update();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The anchor must be a LinearLayout whose first child is a TextView, since it
				// shows the chosen label.
				LinearLayout layout = (LinearLayout) v;

				TextView tv = (TextView) layout.getChildAt(0);
				tv.setText(data[position]);
				mPopWin.dismiss();

				switch (type) {
				case 1:
					if (ids[position] == 0) {
						params.remove("triantype");
					} else {
						params.put("triantype", "" + String.valueOf(ids[position]));
					}
					break;
				case 2:
					if (ids[position] == 0) {
						params.remove("gender");
					} else {
						params.put("gender", "" + String.valueOf(ids[position]));
					}
					break;
				case 3:
					if (ids[position] == 0) {
						params.remove("level");
					} else {
						params.put("level", "" + String.valueOf(ids[position]));
					}
					break;
				case 5:
					if (ids[position] == 0) {
						params.remove("city_id");
					} else {
						params.put("city_id", "" + String.valueOf(ids[position]));
					}
					break;
				}
				// Any filter change restarts paging: the index is reset, the rows are cleared and
				// page 1 is fetched.
				m_iIndex = 1;
				params.put("page", "1");
				m_adapterCoach.clear();
				initData(params);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Closing any open popup first keeps only one drop-down on screen.
		if (null != mPopWin) {
			mPopWin.dismiss();
		}

		if (v == layout_type) {
			showPopupWindow(v, 1, arrType, types);
		} else if (v == layout_sex) {
			showPopupWindow(v, 2, GlobalController.arrSex,
					GlobalController.sexs);
		} else if (v == layout_level) {
			showPopupWindow(v, 3, arrLevel, levels);
		}
	}

	private RelativeLayout rlLoginInfo;
	private RelativeLayout rlAppointment;
	private RelativeLayout rlSetting;

	private ImageView mldIvHeadPic;
	private TextView mldTvName;
	private TextView mldTvVipNum;

	private void initLedongTitleLayout() {
		addCenter(31, "我的乐动");
	}

	private void initLedongView() {
		rlLoginInfo = (RelativeLayout) getView(R.id.mld_layout_logininfo);
		rlAppointment = (RelativeLayout) getView(R.id.mld_layout_appointment);
		rlSetting = (RelativeLayout) getView(R.id.mld_layout_setting);
		mldIvHeadPic = (ImageView) getView(R.id.mld_iv_headPic);
		mldTvName = (TextView) getView(R.id.mld_tv_name);
		mldTvVipNum = (TextView) getView(R.id.mld_tv_vipNum);
		rlLoginInfo.setOnClickListener(this);
		rlAppointment.setOnClickListener(this);
		rlSetting.setOnClickListener(this);
	}

	private BitmapUtils bitmapUtils;

	/**
	 * This must run after initLedongView, which binds the fields it fills. The avatar URL is the
	 * user's pic_fix prefix joined with head_pic_url.
	 */
	public void initLedongData() {
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		if (Constant.ISLOGIN && (AppContext.getInstance().userInfo != null)) {
			bitmapUtils.display(
					mldIvHeadPic,
					AppContext.getInstance().userInfo.pic_fix
							+ AppContext.getInstance().userInfo.head_pic_url,
					new CustomBitmapLoadCallBack());
			mldTvName.setText(AppContext.getInstance().userInfo.name);
			mldTvVipNum.setVisibility(View.VISIBLE);
			mldTvVipNum.setText(String.format("会员号：%s",
					AppContext.getInstance().userInfo.uid));
		} else {
			mldTvName.setText("未登录");
			mldTvVipNum.setVisibility(View.GONE);
		}
	}

	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Request code 1 identifies the login result in onActivityResult.
		this.startActivityForResult(intent, 1);
	}

	@Override
	public void onBackPressed() {
		// The first press, or one more than 2000 ms after the last hint, shows a toast and records
		// the time. A press within 2000 ms exits the app through AppManager.
		if ((System.currentTimeMillis() - m_lExitTime) > 2000) {
			Toast.makeText(this, R.string.click_again_exit, Toast.LENGTH_SHORT)
					.show();
			m_lExitTime = System.currentTimeMillis();
		} else {
			AppManager.getInstance().appExit(this);
		}
	}
}
