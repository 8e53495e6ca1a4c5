/*
 * Shows a coach-finding screen: a header with an auto-scrolling banner pager, a coach count and a
 * row of sport-type icons, above a paged list of recommended coaches. onCreateView fills the
 * shared params map with page, size, location and city. initData then loads banners, rebuilds the
 * sport icons and requests the first coach page. Pull-to-refresh and a city change restart that
 * sequence from page one, while load-more requests only the next coach page. m_iIndex and
 * m_iPageCount, kept up to date in the HTTP callback, decide when load-more is switched off. Taps
 * lead to search, login-gated ordering, a city popup, coach details, coach lists by sport, and
 * banner web pages.
 */
package com.selvirix.ledong.frgt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.HomeCoachAdapter;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.controller.CommonController;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.entity.banner.EntityBanner;
import com.selvirix.ledong.entity.menu.EntityMenu;
import com.selvirix.ledong.entity.resp.EntityCoachBodyList;
import com.selvirix.ledong.frgt.base.CityFragment;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.ui.common.SearchActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.ui.findcoach.CoachListActivity;
import com.selvirix.ledong.ui.h5.H5Activity;
import com.selvirix.ledong.ui.quickorder.SelectOrderTypeActivity;
import com.selvirix.ledong.util.CommonUtil;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LogUtils;
import com.selvirix.ledong.utils.UmengEvent;
import com.selvirix.ledong.views.HomeXListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class FindCoachFragmentOld extends CityFragment implements View.OnClickListener, XListView.IXListViewListener {
    private HomeXListView m_lvCoach;
    private HomeCoachAdapter m_adapterCoach;
    private AppContext m_appContext;
    /**
     * Total pages derived from the server's sum, set only while page one loads and compared with
     * m_iIndex to end load-more.
     */
    private int m_iPageCount;
    /**
     * Next page to request, starting at 1; it advances by one after each response that carries a
     * body.
     */
    private int m_iIndex = 1;
    private int m_iPageSize = 10;
    private BitmapUtils oneBitmapUtils;
    private EditText mSearchText;
    private LinearLayout HeadRoot;
    private LinearLayout llAll;
    private AutoScrollViewPager vp;
    private PageIndicator titleIndicator;
    private LayoutInflater mInflater;
    private LinearLayout llSportsTypes;
    private TextView tvOrderNow;
    private TextView tvCouchCount;
    private TextView tvRightMenu;
    /**
     * Set by the banner callback and read by HeadPagerAdapter by index, in step with the pager's
     * image views.
     */
    private List<EntityBanner.EntityBannerItem> banner_list;
    private List<EntityMenu.EntityMenuItem> menu_list;
    private View rootView;
    Controller mController = Controller.getInstant();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_layout_findcoach, container, false);
        m_appContext = AppContext.getInstance();
        mInflater = inflater;
        initViews();
        tvLeftCity.setText(GlobalController.getCityName());
        // Paging starts over whenever the view is created, discarding any m_iIndex left from an
        // earlier view.
        m_iIndex = 1;
        m_iPageSize = 10;
        // params is the one map that onRefresh, onLoadMore and initCoachList all update and send.
        // Values set here, such as lat and lon, therefore carry into every later page request.
        params.put("page", "" + m_iIndex);
        params.put("num", "" + m_iPageSize);
        params.put("lat", "" + m_appContext.Latitude);
        params.put("lon", "" + m_appContext.Longitude);
        params.put("city_id", "" + GlobalController.mCitiID);
        initData(params);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews() {
        mSearchText = (EditText) rootView.findViewById(R.id.etSearch);
        mSearchText.setHint(R.string.search_coach);
        // The field is not focusable, so a tap never opens the keyboard and instead reaches
        // onClick, which opens SearchActivity.
        mSearchText.setFocusable(false);
        mSearchText.setOnClickListener(this);
        m_lvCoach = (HomeXListView) rootView.findViewById(R.id.lv_coach);
        // The header is inflated with the list as parent but not attached, so it gets list layout
        // params before addHeaderView adds it.
        HeadRoot = (LinearLayout) mInflater.inflate(R.layout.layout_findcoach_head, m_lvCoach, false);
        vp = (AutoScrollViewPager) HeadRoot.findViewById(R.id.vp_header);
        titleIndicator = (CirclePageIndicator) HeadRoot.findViewById(R.id.indicator);
        llSportsTypes = (LinearLayout) HeadRoot.findViewById(R.id.ll_sports_types);
        tvOrderNow = (TextView) HeadRoot.findViewById(R.id.tv_order_now);
        tvCouchCount = (TextView) HeadRoot.findViewById(R.id.tv_coach_num);
        llLeftCity = (LinearLayout) rootView.findViewById(R.id.base_layout_city);
        tvLeftCity = (TextView) rootView.findViewById(R.id.base_tv_left_city);
        tvRightMenu = (TextView) rootView.findViewById(R.id.base_tv_right);

        m_lvCoach.setPullRefreshEnable(true);
        m_adapterCoach = new HomeCoachAdapter(getActivity().getApplicationContext());
        m_lvCoach.setAdapter(m_adapterCoach);
        m_lvCoach.addHeaderView(HeadRoot);
        tvOrderNow.setOnClickListener(this);
        initListener();
    }

    public void onRefresh() {
        m_iIndex = 1;
        params.put("page", "" + m_iIndex);
        initData(params);
    }

    private void initListener() {
        m_lvCoach.setXListViewListener(this);
        llLeftCity.setOnClickListener(this);
        tvRightMenu.setOnClickListener(this);
        m_lvCoach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The first two list positions are header rows, so list position p maps to adapter
                // item p - 2; e.g. position 2 is coach 0.
                if (position == 0 || position == 1) { // 0被head占用！
                    return;
                }
                DealApi.fromWhere = "m_and_3000";
                // A failed cast, a non-numeric coach_id or an out-of-range index is caught, and
                // the tap then does nothing.
                try {
                    EntityCoach coach = (EntityCoach) m_adapterCoach.getItem(position - 2);
                    Bundle bundle = new Bundle();
                    bundle.putInt("COACH_ID", Integer.parseInt(coach.coach_id));
                    CoachDetailActivity.startIntent(getActivity(), bundle);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 初始化数据
     *
     * @param param
     */
    private void initData(Map<String, String> param) {
        // initSportsTypes is called before setSportsTypesData, which builds the icons from
        // GlobalController.SportTypes.
        initBannerInfo("" + GlobalController.mCitiID);
        CommonController.initSportsTypes();
        setSportsTypesData();
        initCoachList(param);
    }

    @Override
    protected void initBannerInfo(String city_id) {
        super.initBannerInfo(city_id);
        // On success the count text, banner list and pager are all replaced; each time, a new
        // HeadPagerAdapter with one fresh ImageView per banner is set.
        mController.getBannerListAndCoachInfo(city_id, new BaseCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                EntityBanner bannerInfo = GsonQuick.fromJsontoBean(response,
                        EntityBanner.class);
                tvCouchCount.setText(bannerInfo.body.count);
                List<ImageView> pagerList = new ArrayList<ImageView>();
                banner_list = bannerInfo.body.banner_list;
                for (int i = 0; i < banner_list.size(); i++) {
                    ImageView view = (ImageView) mInflater.inflate(R.layout.layout_banner_view,
                            null);
                    pagerList.add(view);
                }
                // Auto-scroll advances every 4000 ms. The indicator is bound only after the
                // adapter is set, because CirclePageIndicator.setViewPager rejects a pager without
                // an adapter.
                vp.setAdapter(new HeadPagerAdapter(pagerList));
                vp.setInterval(4000);
                vp.startAutoScroll();
                titleIndicator.setViewPager(vp);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_tv_right:
                // While the drop-down menu does not exist the tap is ignored; otherwise it opens
                // 20 px below the anchor.
                if (rightMenu != null)
                    rightMenu.showAsDropDown(view, 0, 20);
                break;
            case R.id.base_layout_city:
                showCityPopupWindow(view, 0);
                break;
            case R.id.tv_order_now:
                // Ordering requires the login flag; otherwise LoginActivity starts for a result
                // with request code 1.
                if (Constant.ISLOGIN) {
                    MobclickAgent.onEvent(getActivity(), "21002003");
                    DealApi.fromWhere = "m_and_3001";
                    SelectOrderTypeActivity.startIntent(getActivity(), null);
                } else {
                    toLogin();
                }
                break;
            case R.id.etSearch:
                MobclickAgent.onEvent(getActivity(), "21002015");
                DealApi.fromWhere = "m_and_3008";
                CommonUtil.startIntent(getActivity(), null, SearchActivity.class);
                break;
        }
    }

    @Override
    public void handleCityUpdate() throws Exception {
        // Clearing first empties the old city's coaches at once. onRefresh then reloads everything
        // from page one, and initCoachList writes the new city id into the query.
        m_adapterCoach.clear();
        onRefresh();
    }

    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 1);
    }


    /**
     * 设置运动类型图标
     */
    private void setSportsTypesData() {
        // One listener serves every icon; each view's tag holds its index into the parallel
        // SportTypes arrays.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DealApi.fromWhere = "m_and_3002";
                int pos = (Integer) v.getTag();
                String sport = GlobalController.SportTypes.arrType[pos];
                MobclickAgent.onEvent(getActivity(), UmengEvent.getSportEvent(sport));
                Bundle bundle = new Bundle();
                bundle.putString("triantype", "" + GlobalController.SportTypes.types[pos]);
                bundle.putString("city_id", "" + GlobalController.mCitiID);
                CoachListActivity.startIntent(getActivity(), bundle);
            }
        };
        oneBitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
        // Removing the old icons first keeps each refresh from stacking duplicates.
        llSportsTypes.removeAllViews();
        // Index 0 of the sport arrays is skipped, so 5 types yield 4 icons, for indices 1 to 4.
        for (int i = 1, size = GlobalController.SportTypes.types.length; i < size; i++) {
            View view = mInflater.inflate(R.layout.layout_sports_type, null);
            view.setTag(i);
            view.setOnClickListener(listener);
            ImageView ivType = (ImageView) view.findViewById(R.id.iv_sport_type);
            oneBitmapUtils.display(ivType, GlobalController.SportTypes.arrPic[i]);
            TextView tvType = (TextView) view.findViewById(R.id.tv_sport_type);
            tvType.setText(GlobalController.SportTypes.arrType[i]);
            llSportsTypes.addView(view);
        }
    }

    /**
     * 获取推荐教练
     *
     * @param param
     */
    private void initCoachList(Map<String, String> param) {
        // city_id is refreshed in the params field, and every caller passes that same map as
        // param, so a city change reaches the query.
        params.put("city_id", "" + GlobalController.mCitiID);
        // Each entry becomes key=value&, so the query follows the map's iteration order, ends with
        // a trailing &, and is not URL-encoded.
        StringBuilder sb = new StringBuilder("?");
        for (String key : param.keySet()) {
            String value = param.get(key);
            sb.append(key + "=" + value + "&");
        }
        String url = "http://api.sportapp.example/poi/get_recommend" + sb.toString();
        HttpTools http = HttpTools.getInstance();
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A failed request only ends the loading states; m_iIndex stays put, so
                        // the next load-more asks for the same page again.
                        stopLoad();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.d(result);
                        // A null result or an unparsable reply ends the loading states without
                        // changing the list.
                        if (result != null) {
                            EntityCoachBodyList coach = GsonQuick.fromJsontoBean(result,
                                    EntityCoachBodyList.class);

                            if (coach == null) {
                                stopLoad();
                                return;
                            }
                            EntityCoachBodyList.EntityJsonCoach body = coach.body;
                            if (body != null) {
                                // Only the first page sets the page count, stores the picture
                                // prefix and clears old rows, so a refresh replaces rows instead
                                // of appending. The count rounds up: a sum of 25 with page size 10
                                // gives 25 / 10 + 1 = 3 pages.
                                if (m_iIndex <= 1) {
                                    m_iPageCount = (body.sum % m_iPageSize == 0) ? (body.sum / m_iPageSize) : (body.sum
                                            / m_iPageSize + 1);
                                    // 获取固定前缀
                                    m_adapterCoach.setFixPic(body.pic_fix);
                                    m_adapterCoach.clear();
                                }
                                m_adapterCoach.addAll(body.coachlist);
                                /* 设置了加载更多功能后，一定要这样使它能上拉加载 */
                                m_lvCoach.setPullLoadEnable(true);
                                // m_iIndex now names the next page, which onLoadMore sends.
                                m_iIndex++;
                            } else {
                                m_lvCoach.setPullLoadEnable(false);
                            }
                        }
                        stopLoad();
                        // With 3 pages, loading the third sets m_iIndex to 4, which exceeds 3, so
                        // load-more turns off.
                        if (m_iIndex > m_iPageCount) { // 上拉结束
                            m_lvCoach.setPullLoadEnable(false);
                        }
                    }
                });
    }

    @Override
    public void onXListRefresh() {
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // m_iIndex already points past the last loaded page, so this requests the following one.
        // Because m_iIndex is above 1, the page count and existing rows are kept.
        params.put("page", "" + m_iIndex);
        params.put("num", "" + m_iPageSize);
        initCoachList(params);
        MobclickAgent.onEvent(getActivity(), "21002002");
    }

    private void stopLoad() {
        // Ends both the load-more and the refresh state, since either one may have started the
        // request.
        m_lvCoach.stopLoadMore();
        m_lvCoach.stopRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner timer so it no longer advances a pager whose view is gone.
        vp.stopAutoScroll();
    }

    public void scrollToTop() {
    }

    /**
     * Pages are the prebuilt image views, and item i pairs with banner_list entry i. Each view is
     * its own page key, which isViewFromObject compares by identity and destroyItem removes.
     */
    private class HeadPagerAdapter extends PagerAdapter {
        private List<ImageView> pagerList;
        private BitmapUtils bitmapUtils;

        public HeadPagerAdapter(List<ImageView> pagerList) {
            this.pagerList = pagerList;
            // Has its own image cache, with the banner placeholder shown while loading and after a
            // failure.
            bitmapUtils = new BitmapUtils(getActivity(), BitmapHelp.getCacheRoot(getActivity()));
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_banner);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_banner);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = pagerList.get(position);
            // The image is reloaded and the click listener replaced every time a page is
            // instantiated.
            bitmapUtils.display(imageView, banner_list.get(position).pic_url);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String url = banner_list.get(position).url;
                    String title = banner_list.get(position).title;
                    // A banner with an empty or null url does nothing when tapped.
                    if (!TextUtils.isEmpty(url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", title);
                        bundle.putString("url", url);
                        H5Activity.startIntent(getActivity(), bundle);
                    }
                }
            });
            container.addView(imageView);
            return pagerList.get(position);
        }

        @Override
        public int getCount() {
            return pagerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pagerList.get(position));
        }
    }

}
