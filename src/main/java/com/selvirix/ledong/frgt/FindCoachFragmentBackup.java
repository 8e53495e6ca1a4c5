/*
 * Coach-finding home screen that fills four sections from separate HTTP GET requests: a banner
 * carousel, the coach count, a row of sport types and a paged list of recommended coaches. The
 * params map is the shared query state for the coach list. onCreateView seeds it, and the city
 * popup, pull-to-refresh and load-more then change it. m_iIndex holds the next page to request. It
 * goes up after each page arrives and returns to 1 on refresh or when a filter changes. Responses
 * are parsed with GsonQuick, and each section is updated only when the response's retCode is 0.
 */
package com.selvirix.ledong.frgt;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.CoachAdapter;
import com.selvirix.ledong.entity.EntityBannerInfo;
import com.selvirix.ledong.entity.EntityBannerList;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.entity.EntityCoachCount;
import com.selvirix.ledong.entity.EntitySportID;
import com.selvirix.ledong.entity.EntitySportsTypes;
import com.selvirix.ledong.entity.resp.EntityCoachBodyList;
import com.selvirix.ledong.frgt.mineledong.mineorder.BaseFragment;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.ui.findcoach.CoachListActivity;
import com.selvirix.ledong.ui.mineledong.about.WebViewActivity;
import com.selvirix.ledong.ui.quickorder.SelectOrderTypeActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LPUtils;
import com.selvirix.ledong.utils.LogUtils;
import com.selvirix.ledong.views.XListView;
import com.selvirix.ledong.views.autoscrollviewpager.AutoScrollViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindCoachFragmentBackup extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, XListView.IXListViewListener {

    private View rootView;
    private AppContext m_appContext;
    private SwipeRefreshLayout refreshLayout;
    private AutoScrollViewPager vp;
    private PageIndicator titleIndicator;
    private LinearLayout llSportsTypes;
    private BitmapUtils oneBitmapUtils;
    private XListView m_lvCoach;
    private TextView tvOrderNow;
    private CoachAdapter m_adapterCoach;
    /**
     * Query parameters sent by initCoachList: page, num, lat, lon and city_id, plus optional
     * triantype, gender and level from the popup. Filters persist across requests because the map
     * is never rebuilt.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private TextView tvCouchCount;
    /**
     * Set only when page 1 arrives, by rounding sum / m_iPageSize up.
     */
    private int m_iPageCount;
    private int m_iIndex = 1;// 当前页
    private int m_iPageSize = 10;// 每页数据量
    /**
     * Replaced on each successful banner response. HeadPagerAdapter reads it by pager position, so
     * it must stay as long as the adapter's view list.
     */
    private List<EntityBannerInfo> banner_list = new ArrayList<EntityBannerInfo>();
    private ScrollView sc_all;


    private LinearLayout llLeftCity;
    private TextView tvLeftCity;
    private String cityName;
    private PopupWindow mPopWin;

    /**
     * Parallel to cities: the label at index i goes with the id at the same index when passed to
     * showPopupWindow.
     */
    private String[] arrCity = {"深圳市", "广州市", "北京市", "天津市"};
    private Integer[] cities = {440300, 440100, 110100, 120100};

    /**
     * Read from AppContext when the fragment object is built, not in onCreateView. Only a non-zero
     * city choice in the popup changes it, and sport-type clicks pass it on.
     */
    private String nowCheckedCityID = AppContext.getInstance().m_strCityId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_layout_findcoach, container, false);
        m_appContext = AppContext.getInstance();
        initViews();

        // The city label shows the name resolved from the app's current city id.
        cityName = LPUtils.getCityName(getActivity(), m_appContext.m_strCityId);

        tvLeftCity.setText(cityName);

        // First query: page 1, 10 items per page, the app's stored coordinates and city id.
        params.put("page", "" + m_iIndex);
        params.put("num", "" + m_iPageSize);
        params.put("lat", "" + m_appContext.Latitude);
        params.put("lon", "" + m_appContext.Longitude);
        params.put("city_id", m_appContext.m_strCityId);
        initData(params);

        return rootView;
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_all);
        vp = (AutoScrollViewPager) rootView.findViewById(R.id.vp_header);
        titleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        llSportsTypes = (LinearLayout) rootView.findViewById(R.id.ll_sports_types);
        m_lvCoach = (XListView) rootView.findViewById(R.id.lv_coach);
        tvOrderNow = (TextView) rootView.findViewById(R.id.tv_order_now);
        tvCouchCount = (TextView) rootView.findViewById(R.id.tv_coach_num);
        sc_all = (ScrollView) rootView.findViewById(R.id.sc_all);

        llLeftCity = (LinearLayout) rootView.findViewById(R.id.base_layout_city);
        tvLeftCity = (TextView) rootView.findViewById(R.id.base_tv_left_city);

        // Only pull-to-refresh is on at first. Load-more is switched on once a page with a body
        // arrives.
        m_lvCoach.setPullRefreshEnable(true);
        m_adapterCoach = new CoachAdapter(getActivity().getApplicationContext());
        m_lvCoach.setAdapter(m_adapterCoach);

        initSwipeRefreshLayout();
        initListener();
    }

    private void initSwipeRefreshLayout() {
        refreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        tvOrderNow.setOnClickListener(this);
    }

    /**
     * Swipe refresh reloads all four sections from page 1. The spinner is hidden after a fixed
     * 4000 ms, whether or not the responses have arrived.
     */
    @Override
    public void onRefresh() {
        m_iIndex = 1;
        params.put("page", "" + m_iIndex);
        initData(params);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 4000);
    }

    private void initListener() {
        m_lvCoach.setXListViewListener(this);
        llLeftCity.setOnClickListener(this);
        m_lvCoach.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and the others shift down by one, so list position 1 maps
                // to adapter item 0.
                if (position != 0) {
                    EntityCoach coach = (EntityCoach) m_adapterCoach.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    // coach_id is parsed as an int here, so a non-numeric id throws
                    // NumberFormatException.
                    bundle.putInt("COACH_ID", Integer.parseInt(coach.coach_id));
                    CoachDetailActivity.startIntent(getActivity(), bundle);
                }
            }
        });
    }

    /**
     * Starts four independent asynchronous requests. None waits on another, so they can finish in
     * any order.
     */
    private void initData(Map<String, String> param) {
        initViewPager();
        initCoachSum();// 教练数量
        initSportsTypes();
        initCoachList(param);
    }

    private void initViewPager() {
        HttpUtils httpUtils = HttpTools.getInstance();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sportsapp.example/ledongconfig/GetMainPageBannerList", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The response can arrive after the fragment is detached; the null check skips the
                // update because inflating the banner views needs the activity.
                if (result != null && getActivity() != null) {
                    EntityBannerList entity = GsonQuick.fromJsontoBean(result, EntityBannerList.class);
                    if (entity.head.retCode == 0) {
                        List<ImageView> pagerList = new ArrayList<ImageView>();

                        // One blank ImageView is inflated per banner entry; HeadPagerAdapter loads
                        // the pictures when pages are instantiated.
                        banner_list = entity.body.banner_list;
                        for (int i = 0; i < banner_list.size(); i++) {
                            ImageView view = (ImageView) LayoutInflater.from(getActivity()).inflate(
                                    R.layout.layout_banner_view, null);
                            pagerList.add(view);
                        }

                        vp.setAdapter(new HeadPagerAdapter(pagerList));
                        // Pages advance every 4000 ms. The indicator is bound after the adapter is
                        // set so it sees the page count.
                        vp.setInterval(4000);
                        vp.startAutoScroll();
                        titleIndicator.setViewPager(vp);
                    }
                }
            }
        });
    }

    private void initCoachSum() {
        HttpUtils httpUtils = HttpTools.getInstance();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sportsapp.example/coachinfo/GetCoachCount", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (result != null) {
                    EntityCoachCount entity = GsonQuick.fromJsontoBean(result, EntityCoachCount.class);
                    if (entity.head.retCode == 0) {
                        tvCouchCount.setText(entity.body.count);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_layout_city:
                showPopupWindow(v, 5, arrCity, cities);
                break;

            case R.id.tv_order_now:
                if (Constant.ISLOGIN) {
                    SelectOrderTypeActivity.startIntent(getActivity(), null);
                } else {
                    toLogin();
                }
                break;

            default:
                break;
        }
    }

    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    private void initSportsTypes() {
        HttpUtils httpUtils = HttpTools.getInstance();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sportsapp.example/preference/userpreference/GetTrainTypeList", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.d(result);
                if (result != null && getActivity() != null) {
                    EntitySportsTypes entity = GsonQuick.fromJsontoBean(result, EntitySportsTypes.class);
                    if (entity.head.retCode == 0) {
                        setSportsTypesData(entity.body.category_list);

                        // The list is also stored on the AppContext singleton, where it outlives
                        // this fragment.
                        AppContext.getInstance().category_list = entity.body.category_list;
                    }
                }
            }
        });
    }

    /**
     * Clears earlier entries first, so a refresh replaces the row instead of adding to it. Each
     * entry's click listener is bound to its index in categoryList.
     */
    private void setSportsTypesData(List<EntitySportID> categoryList) {
        oneBitmapUtils = BitmapHelp.getBitmapUtils(getActivity());

        llSportsTypes.removeAllViews();
        for (int i = 0; i < categoryList.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_sports_type, null);

            view.setOnClickListener(new SportsTypeClickListener(i, categoryList));

            ImageView ivType = (ImageView) view.findViewById(R.id.iv_sport_type);
            oneBitmapUtils.display(ivType, categoryList.get(i).icon);

            TextView tvType = (TextView) view.findViewById(R.id.tv_sport_type);
            tvType.setText(categoryList.get(i).type);

            llSportsTypes.addView(view);
        }
    }

    private class SportsTypeClickListener implements View.OnClickListener {
        private int i;
        private List<EntitySportID> categoryList;

        public SportsTypeClickListener(int i, List<EntitySportID> categoryList) {
            super();
            this.i = i;
            this.categoryList = categoryList;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // Sends the category id as a string together with the city chosen at click time.
            bundle.putString("triantype", categoryList.get(i).id + "");
            bundle.putString("city_id", nowCheckedCityID);
            CoachListActivity.startIntent(getActivity(), bundle);
        }
    }

    private void initCoachList(Map<String, String> param) {
        // Builds "?key=value&" for each entry, in HashMap iteration order. For example page=1 and
        // num=10 give "?page=1&num=10&" or the reverse, with a trailing ampersand.
        StringBuilder sb = new StringBuilder("?");
        for (String key : param.keySet()) {
            String value = param.get(key);
            sb.append(key + "=" + value + "&");
        }
        String url = "http://api.sportsapp.example/poi/get_recommend" + sb.toString();
        HttpTools http = HttpTools.getInstance();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                stopLoad();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.d(result);
                if (result != null) {
                    EntityCoachBodyList coach = GsonQuick.fromJsontoBean(result, EntityCoachBodyList.class);
                    EntityCoachBodyList.EntityJsonCoach body = coach.body;
                    if (body != null) {
                        // Only page 1 sets the page count and fixed picture and clears old rows;
                        // later pages just append. Example: sum 23 with page size 10 gives 23 % 10
                        // = 3, so 23 / 10 + 1 = 3 pages; sum 20 gives exactly 2.
                        if (m_iIndex <= 1) {
                            m_iPageCount = body.sum % m_iPageSize == 0 ? body.sum / m_iPageSize : (body.sum / m_iPageSize) + 1;
                            m_adapterCoach.setFixPic(body.pic_fix);
                            m_adapterCoach.clear();
                        }
                        m_adapterCoach.addAll(body.coachlist);
                        m_lvCoach.setPullLoadEnable(true);
                        // Incremented after appending, so m_iIndex always names the next page to
                        // fetch.
                        m_iIndex++;
                    } else {
                        // A response without a body turns load-more off, and m_iIndex stays
                        // unchanged.
                        m_lvCoach.setPullLoadEnable(false);
                    }
                }
                // Runs for every successful response, including a null result, so the list's
                // loading indicators always stop.
                stopLoad();

                // With 3 pages, loading page 3 leaves m_iIndex at 4, so load-more is turned off.
                // With sum 0 the count is 0, and load-more goes off after the first response.
                if (m_iIndex > m_iPageCount) {
                    m_lvCoach.setPullLoadEnable(false);
                }
                // Recomputes the list view's height from its current children after every
                // successful response, so added rows change the list's size.
                LPUtils.setListViewHeightBasedOnChildrenOld(m_lvCoach);
            }

        });
    }

    /*
     * XListView刷新回调
     */
    @Override
    public void onXListRefresh() {
        // Unlike onRefresh, this reloads only the coach list and keeps the banner, count and sport
        // types as they are.
        m_iIndex = 1;
        params.put("page", "" + m_iIndex);
        params.put("num", "" + m_iPageSize);
        initCoachList(params);
    }

    /*
     * XListView更多加载回调
     */
    @Override
    public void onLoadMore() {
        // Uses m_iIndex as it stands, which already points one past the last page loaded.
        params.put("page", "" + m_iIndex);
        params.put("num", "" + m_iPageSize);
        initCoachList(params);
    }

    private void stopLoad() {
        m_lvCoach.stopLoadMore();
        m_lvCoach.stopRefresh();
    }

    /**
     * Pages are prebuilt ImageViews kept in pagerList and added or removed by position. Banner
     * images show a default picture while loading and on failure.
     */
    private class HeadPagerAdapter extends PagerAdapter {
        private List<ImageView> pagerList;
        private BitmapUtils bitmapUtils;

        public HeadPagerAdapter(List<ImageView> pagerList) {
            super();
            this.pagerList = pagerList;
            bitmapUtils = new BitmapUtils(getActivity(), BitmapHelp.getCacheRoot(getActivity()));
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_banner);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_banner);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            ImageView imageView = pagerList.get(position);
            // Indexes banner_list by the pager position, which relies on it matching pagerList in
            // length.
            bitmapUtils.display(imageView, banner_list.get(position).pic_url);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The link is read when the banner is clicked. An empty one does nothing;
                    // otherwise it opens in WebViewActivity.
                    String url = banner_list.get(position).url;
                    if (!TextUtils.isEmpty(url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", url);
                        WebViewActivity.startIntent(getActivity(), bundle);
                    }
                }
            });
            container.addView(imageView);
            // The page's key object is the view itself, which is why isViewFromObject can compare
            // by identity.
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

    // 弹出
    public void showPopupWindow(final View v, final int type, final String[] data, final Integer[] ids) {

        // data holds the labels and ids the matching values. type picks the parameter key: 1
        // triantype, 2 gender, 3 level, 5 city_id.
        ListView lv = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_popup, null);
        lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_lv_type, data));
        // Focusable, with a background drawable set, so a touch outside or Back dismisses the
        // popup.
        mPopWin = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(v);
        mPopWin.update();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen label into the anchor's first child, so the anchor must be a
                // LinearLayout whose child 0 is a TextView.
                TextView tv = (TextView) ((LinearLayout) v).getChildAt(0);
                tv.setText(data[position]);
                mPopWin.dismiss();
                // For these types, id 0 removes the key to show all results. Any other type leaves
                // params unchanged but still reloads.
                switch (type) {
                    case 1:
                        if (ids[position] == 0) {
                            // 全部
                            params.remove("triantype");
                        } else {
                            params.put("triantype", ids[position] + "");
                        }
                        break;
                    case 2:
                        if (ids[position] == 0) {
                            // 全部
                            params.remove("gender");
                        } else {
                            params.put("gender", ids[position] + "");
                        }
                        break;

                    case 3:
                        if (ids[position] == 0) {
                            // 全部
                            params.remove("level");
                        } else {
                            params.put("level", ids[position] + "");
                        }
                        break;

                    case 5:
                        if (ids[position] == 0) {
                            params.remove("city_id");
                        } else {
                            params.put("city_id", ids[position] + "");
                            nowCheckedCityID = ids[position] + "";
                        }
                        break;

                    default:
                        break;
                }
                // Resets to page 1 and empties the list before requesting, so results for the new
                // filter replace the old rows instead of being appended.
                m_iIndex = 1;
                params.put("page", "1");
                m_adapterCoach.clear();
                initCoachList(params);
            }
        });
    }


    /**
     * Scrolls the outer ScrollView to its top-left corner.
     */
    public void scrollToTop() {
        sc_all.smoothScrollTo(0, 0);
    }

}
