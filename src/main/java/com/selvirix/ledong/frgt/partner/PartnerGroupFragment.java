/*
 * Shows a paged list of recommended partners, with a header row of sport-type shortcuts that each
 * open a filtered partner list. Each page request uses currentPage, LOAD_COUNT and the global city
 * id, and one stored callback handles both the first load and every load-more. A full refresh
 * clears the adapter, resets the page to 1 and rebuilds both the header and the callback. Loading
 * more is turned off once the adapter holds at least the server's total or a page comes back
 * empty.
 */
package com.selvirix.ledong.frgt.partner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.PartnerGroupAdapter;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.partner.EntityGroupPartner;
import com.selvirix.ledong.entity.partner.EntityPartner;
import com.selvirix.ledong.frgt.base.ErrorTipNoTitleBaseFragment;
import com.selvirix.ledong.interfaces.partner.IPartnerGroup;
import com.selvirix.ledong.ui.findpartner.PartnerDetailActivity;
import com.selvirix.ledong.ui.findpartner.PartnerListActivity;
import com.selvirix.ledong.util.CommonUtil;
import com.selvirix.ledong.utils.BitmapHelp;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import me.maxwin.view.XListView;

public class PartnerGroupFragment extends ErrorTipNoTitleBaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private View rootView; //根布局

    private LinearLayout mHeadView;
    private LinearLayout llSportsTypes;
    private XListView mLVPartner;

    private PartnerGroupAdapter mAdapter;
    private BitmapUtils mBitmapUtils;
    private IPartnerGroup mControllerPartner;
    /**
     * Page size sent with each request. currentPage is the next page to fetch, not the last page
     * fetched.
     */
    private static final int LOAD_COUNT = 10;
    private int currentPage = 1;
    /**
     * Kept in a field so onLoadMore can reuse the callback that initRecommendList last built.
     */
    private GenericCallbackForObj<EntityGroupPartner> callbackForObj;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment builds the root view, and setContentLayout fills it, before initViews
        // looks up the list inside it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frg_partner_group);
        mControllerPartner = Controller.getInstant();

        initViews();

        initData();

        return rootView;
    }

    /**
     * Returns null when the helper throws for any reason, for example when the position is not on
     * screen.
     */
    public View getListChild(int pos) {
        View view = null;
        try {
            view = CommonUtil.getListChild(mLVPartner, pos);
        } catch (Exception e) {
        }
        return view;
    }

    private void initViews() {
        mBitmapUtils = BitmapHelp.getBitmapUtils(getActivity());

        //partner listview
        mLVPartner = getView(rootView, R.id.lv_recommend_partner);
        mAdapter = new PartnerGroupAdapter(getActivity());

        //head view
        mHeadView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_partnergroup_sports, null);
        llSportsTypes = (LinearLayout) mHeadView.findViewById(R.id.ll_sports_types);

        mLVPartner.setPullLoadEnable(true);
        mLVPartner.setPullRefreshEnable(true);
        mLVPartner.setAdapter(mAdapter);
        // With the list's own header, this makes two header rows, which is why onItemClick
        // subtracts 2.
        mLVPartner.addHeaderView(mHeadView);
        mLVPartner.setXListViewListener(this);
        mLVPartner.setOnItemClickListener(this);
    }

    private void initData() {
        initSports();
        initRecommendList();
    }

    private void initRecommendList() {

        // Gives the generic body type to the callback so the response can be parsed as
        // BaseEntityBody<EntityGroupPartner>.
        Type type = new TypeToken<BaseEntityBody<EntityGroupPartner>>() {
        }.getType();
        callbackForObj = new GenericCallbackForObj<EntityGroupPartner>(getActivity(), type) {

            @Override
            public void onSuccessForObj(EntityGroupPartner body) throws Exception {
                List<EntityPartner> partnerList = body.coachlist;

                // An empty first page shows the error layout; an empty later page ends loading more.
                // Either leaves currentPage unchanged.
                if (partnerList.isEmpty()) {
                    if (mAdapter.getCount() == 0) {
                        showErrorLayout("没有搜索到合适的陪练");
                    }
                    mLVPartner.setPullLoadEnable(false);
                    mLVPartner.stopRefresh();
                } else {
                    showSuccessLayout();
                    mAdapter.addAll(partnerList);
                    currentPage++;
                    // body.sum is the server's total count, parsed as an integer. For example,
                    // with sum "23", pages of 10, 10 and 3 give a count of 23, which turns off
                    // load-more after the third page.
                    if (mAdapter.getCount() >= Integer.parseInt(body.sum)) {
                        mLVPartner.setPullLoadEnable(false);
                    }
                    mLVPartner.stopLoadMore();
                    mLVPartner.stopRefresh();
                }
            }

            @Override
            public void onSuccessWithoutSuccessCode(EntityBase entity) throws Exception {
                super.onSuccessWithoutSuccessCode(entity);
                // Shows the message from the response head when the request returns without the
                // success code.
                showErrorLayout(entity.head.retMsg);
                mLVPartner.stopLoadMore();
                mLVPartner.stopRefresh();
            }

            @Override
            public void onFailure(HttpException exception, final String message) throws Exception {
                super.onFailure(exception, message);
                // After a failed request the error layout is shown; tapping it reloads.
                showErrorLayout();
                mLVPartner.stopLoadMore();
                mLVPartner.stopRefresh();

            }
        };
        mControllerPartner.getRecommendPartner(currentPage + "", LOAD_COUNT + "", GlobalController.mCitiID + "", callbackForObj);
    }

    private void initSports() {

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the loop index i, so pos picks the same sport entry that the view
                // shows.
                int pos = (Integer) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("triantype", GlobalController.SportTypes.types[pos] + "");
                bundle.putString("city_id", GlobalController.mCitiID + "");
                bundle.putString("coach_level", "1");
                bundle.putBoolean("isPartner", true);
                PartnerListActivity.startIntent(getActivity(), bundle);
            }
        };
        // Clearing first keeps a refresh from adding a second set of sport views.
        llSportsTypes.removeAllViews();
        int size = GlobalController.SportTypes.types.length;

        // Starts at 1, so entry 0 of the sport-type arrays never gets a view.
        for (int i = 1; i < size; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_sports_type, null);
            view.setTag(i);
            view.setOnClickListener(listener);
            ImageView ivType = (ImageView) view.findViewById(R.id.iv_sport_type);
            mBitmapUtils.display(ivType, GlobalController.SportTypes.arrPic[i]);
            TextView tvType = (TextView) view.findViewById(R.id.tv_sport_type);
            tvType.setText(GlobalController.SportTypes.arrType[i]);
            llSportsTypes.addView(view);
        }
    }

    @Override
    public void onErrorTipClick() {
        onXListRefresh();
    }

    @Override
    public void onXListRefresh() {
        // Turns loading back on, since an earlier empty page or reached total may have turned it
        // off, then restarts from page 1 with an empty adapter.
        mLVPartner.setPullLoadEnable(true);
        mAdapter.clear();
        currentPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded, because onSuccessForObj only increments
        // currentPage on a non-empty page.
        mControllerPartner.getRecommendPartner(currentPage + "", LOAD_COUNT + "", GlobalController.mCitiID + "", callbackForObj);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has two header rows before the first partner
        if (position > 1) {
            MobclickAgent.onEvent(getActivity(), "21018001");
            // Example: tapping position 2 reads adapter item 0. Positions 0 and 1 are the header
            // rows and are ignored.
            int coachId = Integer.parseInt(((EntityPartner) mAdapter.getItem(position - 2)).coach_id);
            Bundle bundle = new Bundle();
            bundle.putInt("COACH_ID", coachId);
            DealApi.fromWhere = "m_ad_partner_groupPartner";
            PartnerDetailActivity.startIntent(getActivity(), bundle);
        }

    }
}
