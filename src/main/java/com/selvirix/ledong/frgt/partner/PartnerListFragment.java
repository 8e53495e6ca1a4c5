/*
 * Shows a paged, pull-to-refresh list of coaches or partners, narrowed by sport type, gender,
 * level, city area, sort order and a filter mask. onCreateView reads the arguments, builds the
 * popup selectors and the adapter, creates the shared callback, then requests page 1. Refresh,
 * load-more and every selector choice go through getData, which sends the current selector values
 * and m_iIndex to the controller. The callback parses the reply, replaces or appends adapter rows
 * depending on whether the page was the first, advances m_iIndex and allows loading more while
 * pages remain. The isPartner argument chooses which detail screen opens and drops one sort
 * option.
 */
package com.selvirix.ledong.frgt.partner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.PartnerGroupAdapter;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.common.GlobalConfApi;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.EntityBasicItem;
import com.selvirix.ledong.entity.partner.EntityPartner;
import com.selvirix.ledong.entity.partner.PartnerList;
import com.selvirix.ledong.lib.ui.BasicPopupTextView;
import com.selvirix.ledong.lib.ui.CityPopupTextView;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.ui.findpartner.PartnerDetailActivity;
import com.selvirix.ledong.util.CommonUtil;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.LPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class PartnerListFragment extends Fragment implements
        XListView.IXListViewListener, BasicPopupTextView.ItemClickCallback,
        BasicPopupTextView.CityItemClickCallback {

    private AppContext m_appContext;// 全局Context

	/**
	 * Total page count, computed from the reply's sum only when the first page arrives; compared
	 * with m_iIndex to decide whether load-more stays enabled.
	 */
	private int m_iPageCount;
	/**
	 * One-based number of the next page to request; it is reset to 1 before every fresh load and
	 * incremented after each page that carries a body.
	 */
	private int m_iIndex = 1;
	private int m_iPageSize = 10;

	/************************** 视图相关 ***************/
	private LinearLayout layout_type;
	private LinearLayout layout_sex;
	private LinearLayout layout_level;
	private TextView tvNoCoachTip;
	private BasicPopupTextView mType;
	private BasicPopupTextView mGender;
	private BasicPopupTextView mLevel;

	private LinearLayout layout_sort, layout_city, layout_filter;

	private CityPopupTextView mCity;
	private BasicPopupTextView mSort;
	private BasicPopupTextView mFilter;

	private PopupWindow mPopWin;

	/**
	 * Parallel to levels: the label at index i sends levels[i], so "中级" sends 3.
	 */
	private String[] arrLevel = { "全部", "初级", "中级", "高级", "资深" };
    private Integer[] levels = { 0, 2, 3, 4, 5 };

    /**
     * Filled from the arguments; a non-empty coach_level replaces the level selector's value in
     * getData, and triantype preselects the sport type.
     */
    private String sub_triantype;
    private String triantype = "";
    private String coach_level = "";

    private PartnerGroupAdapter m_adapterCoach;
	/***************** 控制器 ************************/
	private Controller mController;
	/****************控件监听****************************/
	private XListView m_lvCoach;
    private boolean isPartner = false;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.layout_findcoach, container, false);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		m_appContext = AppContext.getInstance();
		mController = Controller.getInstant();

		// Arguments are read first because initView uses isPartner and triantype, and the callback
		// must exist before getData passes it to the controller.
		handleArguments();
		initView();
		initCallback();

		// The field outlives the view, so a recreated view would otherwise continue from a later
		// page.
		m_iIndex = 1;
		getData();
		return rootView;
	}

    private void handleArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sub_triantype = bundle.getString("sub_triantype");
            triantype = bundle.getString("triantype");
            coach_level = bundle.getString("coach_level");
            isPartner = bundle.getBoolean("isPartner");
        }
    }

	@SuppressWarnings("deprecation")
	private void initView() {

		m_lvCoach = (XListView) rootView.findViewById(R.id.lv_coach);

		layout_type = (LinearLayout) rootView.findViewById(R.id.layout_type);

		layout_sex = (LinearLayout) rootView.findViewById(R.id.layout_sex);
		layout_level = (LinearLayout) rootView.findViewById(R.id.layout_level);
		tvNoCoachTip = (TextView) rootView.findViewById(R.id.tv_no_coach_tip);


        // Each selector is the first child of its layout, so the layout must keep that view at
        // index 0 for the cast to hold.
        mType = (BasicPopupTextView) layout_type.getChildAt(0);
		mGender = (BasicPopupTextView) layout_sex.getChildAt(0);
		mLevel = (BasicPopupTextView) layout_level.getChildAt(0);

		mType.setData(CommonUtil
				.buildListFromArray(
                        GlobalController.SportTypes.arrType,
                        GlobalController.SportTypes.types));
		mGender.setData(CommonUtil.buildListFromArray(
				GlobalController.arrSex, GlobalController.sexs));
		mLevel.setData(CommonUtil.buildListFromArray(arrLevel,
                levels));

		mType.setCallback(this);
		mGender.setCallback(this);
		mLevel.setCallback(this);

		layout_city = (LinearLayout) rootView
				.findViewById(R.id.layout_city);
		layout_sort = (LinearLayout) rootView
				.findViewById(R.id.layout_sort);

        layout_filter = (LinearLayout) rootView.findViewById(R.id.layout_filter);

		mCity = (CityPopupTextView) layout_city.getChildAt(0);
		mCity.setStyle(2);
		// The selector starts on the current city; getData falls back to GlobalController.mCitiID
		// when getType returns 0.
		mCity.setType(GlobalController.mCitiID);

		mSort = (BasicPopupTextView) layout_sort.getChildAt(0);

		mFilter = (BasicPopupTextView) layout_filter.getChildAt(0);
		mFilter.setStyle(1);

		mCity.setData(GlobalConfApi.getAreaListFromCity(""
				+ GlobalController.mCitiID));
		// If reading the global sort or filter lists throws, the trace is printed, the rest of
		// this block is skipped and setup continues.
		try {
            if (isPartner) {
                // The copy keeps the removal below from changing the shared global sort list.
                List<EntityBasicItem> coachSortList = new ArrayList<>(GlobalController.mCoachSort.coach_sort);

                // partners have no sort option with id 2
                for (EntityBasicItem item: coachSortList) {
                    if (2 == item.id) {
                        // Breaking right after the removal stops the for-each before it can hit a
                        // ConcurrentModificationException; only the first item with id 2 is
                        // removed.
                        coachSortList.remove(item);
                        break;
                    }
                }
                mSort.setData(coachSortList);

            } else {
                mSort.setData(GlobalController.mCoachSort.coach_sort);
            }

            mFilter.setData(GlobalController.mCoachFilter.coach_filter);
		} catch (Exception e) {
            e.printStackTrace();
        }

		mCity.setCallback(this);
		mCity.setCityCallback(this);
		mSort.setCallback(this);
		mFilter.setCallback(this);

		// Load-more stays off until the first page arrives and the callback decides whether more
		// pages exist.
		m_lvCoach.setPullLoadEnable(false);
		m_lvCoach.setPullRefreshEnable(true);
		m_adapterCoach = new PartnerGroupAdapter(getActivity().getApplicationContext());
		m_lvCoach.setAdapter(m_adapterCoach);

        setTrainType();
		initListener();
	}

    private void setTrainType() {
        if (!TextUtils.isEmpty(triantype)) {
            TextView tvSportType = (TextView) layout_type.getChildAt(0);
            // triantype must be a decimal integer string, since parseInt is called on it here and
            // again below.
            tvSportType.setText(LPUtils.getSportNameFromID(Integer.parseInt(triantype)));

            mType.setType(Integer.parseInt(triantype));
        }
    }

    private void initListener() {
		m_lvCoach.setXListViewListener(this);
		m_lvCoach.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position 0 is the list header
				if(position == 0) return;
				try {
					// The adapter index is the list position minus one because of the header, so
					// tapping position 3 opens adapter item 2. A non-numeric coach_id or a wrong
					// item type ends in the catch, which reports to analytics instead of opening a
					// screen.
					int coachId = Integer
							.parseInt(((EntityPartner) m_adapterCoach
									.getItem(position - 1)).coach_id);
                    Bundle bundle = new Bundle();
                    bundle.putInt("COACH_ID", coachId);
                    if (isPartner) {
                        // The static source tag is set before the detail screen starts.
                        DealApi.fromWhere = "m_ad_partner_partnerList";
                        PartnerDetailActivity.startIntent(getActivity(), bundle);
                    } else {
                        DealApi.fromWhere = "m_ad_coach_coachList";
                        CoachDetailActivity.startIntent(getActivity(), bundle);
                    }
				} catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getActivity(),e);
				}

			}
		});
	}

	private BaseCallback mCallback;

	private void initCallback() {
		mCallback = new BaseCallback(getActivity()){

            @Override
            public void onSuccess(String response) throws Exception{

                if(response != null) {
                    PartnerList coach = GsonQuick.fromJsontoBean(
                            response, PartnerList.class);

                    if (null == coach)
                        return;

                    PartnerList.EntityGroupPartner body = coach.body;
                    if (null != body) {//有数据返回
                        m_lvCoach.setVisibility(View.VISIBLE);
                        tvNoCoachTip.setVisibility(View.GONE);

                        // True only while m_iIndex is 1 or less, which means this reply is a first
                        // page. For sum "23" and page size 10, 23 % 10 is 3, so the count is 23 /
                        // 10 + 1 = 3; for sum "20" it is 2.
                        if (0 >= (m_iIndex - 1)) {
                            m_iPageCount = Integer.parseInt(body.sum)
                                    % m_iPageSize == 0 ? Integer
                                    .parseInt(body.sum) / m_iPageSize : Integer
                                    .parseInt(body.sum) / m_iPageSize + 1;
                            m_adapterCoach.clear();
                        }

                        m_adapterCoach.addAll(body.coachlist);
                        m_lvCoach.setPullLoadEnable(true);
                        ++m_iIndex;
                    } else if(coach.head.retCode == 120001){
                        m_lvCoach.setVisibility(View.GONE);
                        tvNoCoachTip.setVisibility(View.VISIBLE);
                        tvNoCoachTip.setText(coach.head.retMsg);
                    } else {
                        m_lvCoach.setPullLoadEnable(false);
                    }
                }
                stopLoad();
                // This overrides the earlier load-more settings: loading stays possible only while
                // m_iIndex ≤ m_iPageCount. With 3 pages, after page 3 arrives m_iIndex is 4 and
                // load-more turns off. It also runs when the response is null.
                m_lvCoach.setPullLoadEnable(m_iIndex > m_iPageCount ? false : true);
                m_lvCoach.setPullRefreshEnable(true);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1)throws Exception {
                super.onFailure(arg0, arg1);
                // After a failed request loading more is disabled; pulling down retries.
                stopLoad();
                m_lvCoach.setPullLoadEnable(false);
                m_lvCoach.setPullRefreshEnable(true);
            }

			@Override
            public void onSuccessWithoutSuccessCode(EntityBase entity) throws Exception{
				super.onSuccessWithoutSuccessCode(entity);
                // Unlike onFailure, pull-down refresh is turned off too, so only a selector
                // choice, which calls getData, can start a new request.
                stopLoad();
                m_lvCoach.setPullLoadEnable(false);//禁止加载以免重新界面刷新
                m_lvCoach.setPullRefreshEnable(false);
			}

		};
	}

	@Override
	public void onXListRefresh() {
		// With the index back at 1, onSuccess treats the reply as a first page and recomputes the
		// page count.
		m_adapterCoach.clear();
		m_iIndex = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// m_iIndex already points at the next page, because onSuccess advanced it.
		getData();
	}

	private void stopLoad() {
		// Both indicators are stopped because the callback does not track which gesture started
		// the request.
		m_lvCoach.stopLoadMore();
		m_lvCoach.stopRefresh();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void staticticClick(BasicPopupTextView v) {
		if (v == mCity) {
			MobclickAgent.onEvent(getActivity(), "21014001");
		} else if (v == mGender) {
			MobclickAgent.onEvent(getActivity(), "21014003");
		} else if (v == mSort) {
			MobclickAgent.onEvent(getActivity(), "21014004");
		} else if (v == mFilter) {
			MobclickAgent.onEvent(getActivity(), "21014005");
		}
	}
	
	@Override
	public void handleClick(BasicPopupTextView v, Integer val) {

		if (v == mSort) {
			if (val == 1) {
				MobclickAgent.onEvent(getActivity(), "21015002");
			}
			if (val == 2) {
				MobclickAgent.onEvent(getActivity(), "21015003");
			}
			if (val == 3) {
				MobclickAgent.onEvent(getActivity(), "21015004");
			}
		} else if (v == mFilter) {
			// filter value is a bit mask
			if ((val & 1) != 0) {
				MobclickAgent.onEvent(getActivity(), "21016001");
			}
			if ((val & 2) != 0) {
				MobclickAgent.onEvent(getActivity(), "21016002");
			}
			if ((val & 4) != 0) {
				MobclickAgent.onEvent(getActivity(), "21016003");
			}
			if ((val & 8) != 0) {
				MobclickAgent.onEvent(getActivity(), "21016004");
			}
			MobclickAgent.onEvent(getActivity(), "21016005");
		}
		// Clearing first and resetting the index makes the reply replace the list rather than
		// append to it.
		m_adapterCoach.clear();
		m_iIndex = 1;
		getData();
	}
	
	private void getData() {
        // A city type of 0 means no area was chosen, so the current city is used.
        int cityCode = mCity.getType();
        if (cityCode == 0) {
            cityCode = GlobalController.mCitiID;
        }
		// Sends the location, page number, page size and selector strings. The level is the
		// coach_level argument when it is set, otherwise the selector's value. The current city id
		// is always sent alongside the separately chosen cityCode.
		mController.getCoachList(m_appContext.Longitude + "", m_appContext.Latitude + "",
				 m_iIndex + "", m_iPageSize + "",
				mGender.getTypeString(), mType.getTypeString(), sub_triantype,
				TextUtils.isEmpty(coach_level) ? mLevel.getTypeString() : coach_level,
				GlobalController.mCitiID + "",
				mSort.getTypeString(), mFilter.getTypeString(), cityCode + "", mCallback);
	}

	@Override
	public void setZoneData(Integer code) {
		MobclickAgent.onEvent(getActivity(), "21014002");
		mCity.setCityData(GlobalConfApi.getDistrictFromAreaCode(
				GlobalController.mCitiID + "", code + ""));
	}

}
