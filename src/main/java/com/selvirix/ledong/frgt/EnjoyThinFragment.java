/*
 * Drives a city-dependent fitness and diet home screen from a single main-page request that is
 * reissued on each resume, city change and pull-to-refresh. The response's page_type picks the
 * layout: type 1 shows one clickable full-width image in the default layout. Types 2 and 3 swap in
 * a richer layout once, then fill its banner, plan and food headers on every refresh. Only type 3
 * also fills the meal grid (through TodayFoodAdapter) and the exercise list. Meal and exercise
 * taps either open an H5 page or start FoodPunchActivity with request code 20, 30 or 40. The
 * request codes depend on whether the item is a meal, an exercise or the add button.
 */
package com.selvirix.ledong.frgt;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.SBAdapter;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.thin.EntityMiStep;
import com.selvirix.ledong.entity.thin.EntityThinMainPage;
import com.selvirix.ledong.entity.thin.EntityUnreadTrend;
import com.selvirix.ledong.frgt.base.CityFragment;
import com.selvirix.ledong.lib.ui.ExtGridView;
import com.selvirix.ledong.lib.ui.ExtPullToRefreshScrollView;
import com.selvirix.ledong.lib.ui.FixScrollView;
import com.selvirix.ledong.ui.h5.H5Activity;
import com.selvirix.ledong.ui.punch.FoodPunchActivity;
import com.selvirix.ledong.util.BadgeUtils;
import com.selvirix.ledong.util.CU;
import com.selvirix.ledong.utils.third_part.XiaoMiUtil;
import com.selvirix.ledong.views.HealthPointView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives meal-grid taps as the AdapterView listener and the add button's taps through the
 * onClick override; rootView and mController come from CityFragment.
 */
public class EnjoyThinFragment extends CityFragment implements AdapterView.OnItemClickListener {

    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;
    private BadgeView bgUnread;
    private Context mContext;
    private ExtPullToRefreshScrollView mScrollView;
    private ImageView defImg;
    private LayoutInflater inflater;
    private TextView tvMyData, tvMyLog;
    private ExtGridView mFoodGrid;
    private TextView mTVAdd;
    private TodayFoodAdapter mFoodAdapter;
    private List<Object> mFoodData;
    /**
     * Holds the image URL last shown on a type 1 page, so a refresh returning the same URL skips
     * re-measuring and reloading the image.
     */
    private String webLoadUrl = "";
    /**
     * Copied from each type 2 or 3 response and forwarded to every FoodPunchActivity launch, so it
     * reflects the latest refresh rather than the one that built the views.
     */
    private String punch_tips;

    /**
     * Only inflates the default layout and builds the meal adapter; no data is requested here,
     * because onResume runs right after and performs the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_default_thin, container, false);
        mContext = getActivity();
        defImg = (ImageView) rootView.findViewById(R.id.def_img);
        // The same list object is handed to the adapter and later refilled in place, so the grid's
        // data changes without creating a new adapter.
        mFoodData = new ArrayList<>();
        mFoodAdapter = new TodayFoodAdapter(mContext, mFoodData, R.layout.item_today_food);
        return rootView;
    }

    /**
     * Refreshing on every resume also reloads the page when the user comes back from
     * FoodPunchActivity or an H5 page, which is why onActivityResult needs no work of its own.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * Passes rootView as the container; for types 2 and 3 that view's children are later replaced,
     * so every refresh works against the same root.
     */
    private void onRefresh() {
        initData((ViewGroup)rootView);
    }

    /**
     * Requests the main page for the current city and builds or updates the screen in the success
     * callback. Every outcome (success, failure, or a response without a success code) ends any
     * running pull-to-refresh animation, but only once mScrollView exists.
     */
    private void initData(final ViewGroup container) {
        Type type = new TypeToken<BaseEntityBody<EntityThinMainPage>>() {}.getType();
        // The city id is turned into a string by concatenating it with an empty string.
        mController.getThinMainPage(GlobalController.mCitiID + "", new GenericCallbackForObj<EntityThinMainPage>(mContext, type) {
            @Override
            public void onSuccessForObj(final EntityThinMainPage body) throws Exception {
                if (mScrollView!=null) {
                    mScrollView.onRefreshComplete();
                }

                // Values other than 1, 2 and 3 leave the screen exactly as it was.
                switch (body.page_type) {
                    case 1:
                        // Once the richer layout has replaced the default one, a type 1 response
                        // is ignored entirely, so the screen never switches back without
                        // recreating the fragment.
                        if (mScrollView!=null) return;
                        if (defImg!=null) {
                            // The comparison is made before an empty URL is replaced, so the
                            // stored value is the URL actually passed to Picasso.
                            if(webLoadUrl.equals(body.pic_url))
                                return ;

                            // An empty URL is swapped for a non-empty placeholder string so the
                            // Picasso request is still issued.
                            if (TextUtils.isEmpty(body.pic_url)){
                                body.pic_url = "default";
                            }

                            webLoadUrl = body.pic_url;
                            try {
                                // Resizes the image's FixScrollView parent to the response's
                                // aspect ratio at the current width: for example, pic_width 400,
                                // pic_height 800 and a measured width of 1080 give a height of 2.0
                                // × 1080 = 2160. Any failure (a parent of another type, a view not
                                // yet measured) is swallowed and the image is loaded anyway.
                                FixScrollView mScroll = (FixScrollView) defImg.getParent();
                                int w = defImg.getMeasuredWidth();
                                int h = (int) ((1.0f * body.pic_height / body.pic_width) * w);
                                mScroll.setWH(w, h);
                            } catch (Exception e) {
                            }
                            Picasso.with(mContext).load(body.pic_url).into(defImg);

                            // The listener captures this response's body, so the link it opens is
                            // the val from the response that last changed the URL.
                            defImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    H5Activity.startIntent(mContext,body.val);
                                }
                            });
                        }

                        break;
                    // Types 2 and 3 share all the header setup below; type 2 stops before the meal
                    // grid and exercise list are touched.
                    case 2:
                    case 3:
                        punch_tips = body.punch_tips;
                        // The layout swap and listener wiring happen only on the first type 2 or 3
                        // response; later refreshes reuse the same views, and mScrollView being
                        // non-null marks that the swap is done.
                        if (mScrollView==null) {
                            // Removes the default image from the view tree before inflating
                            // layout_thin into the same container, after which getView lookups on
                            // container find the new views.
                            container.removeAllViews();
                            View.inflate(mContext, R.layout.layout_thin,container);

                            mScrollView = getView(container,R.id.sl_all);
                            mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                                @Override
                                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                                    EnjoyThinFragment.this.onRefresh();
                                }
                            });

                            tvMyData = getView(container,R.id.my_data);
                            // This listener, like the log listener below, is set once and captures
                            // the first response's body, so the my_data and my_trend URLs are not
                            // updated by later refreshes.
                            tvMyData.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    H5Activity.startIntent(mContext,body.my_data);
                                }
                            });
                            tvMyLog = getView(container,R.id.my_log);
                            // Hides the unread badge before opening the trend page, so the dot
                            // disappears as soon as the user visits it.
                            getView(container,R.id.my_log).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BadgeUtils.hideBadgeView(bgUnread);

                                    H5Activity.startIntent(mContext,body.my_trend);
                                }
                            });

                            // The default image is no longer displayed after the swap, so its
                            // bitmap is recycled; a missing or non-bitmap drawable throws, and the
                            // catch ignores it.
                            if (defImg!=null) {
                                try {
                                    ((BitmapDrawable) defImg.getDrawable()).getBitmap().recycle();
                                }catch (Exception e){}
                            }

                            // The grid and its click listener are set once; later type 3 refreshes
                            // only change mFoodData and notify the adapter.
                            mFoodGrid = getView(container,R.id.today_food);
                            mFoodGrid.setAdapter(mFoodAdapter);
                            mFoodGrid.setOnItemClickListener(EnjoyThinFragment.this);
                        }
                        // Runs on every type 2 or 3 refresh, independently of the main request, to
                        // show or clear the unread dot on the log entry.
                        Type trend_type  = new TypeToken<BaseEntityBody<EntityUnreadTrend>>() {}.getType();
                        mController.getUnreadTrendState(new GenericCallbackForObj<EntityUnreadTrend>(mContext, trend_type) {
                            @Override
                            public void onSuccessForObj(EntityUnreadTrend body) throws Exception {
                                // Any badge from an earlier refresh is hidden first, so one is
                                // added again only when state is "1".
                                BadgeUtils.hideBadgeView(bgUnread);
                                if ("1".equals(body.state)) {
                                    bgUnread = BadgeUtils.getDotBadge(mContext,tvMyLog);
                                }
                            }
                        });

                        ((TextView)getView(container,R.id.banner_title)).setText(body.banner.title);
                        // The banner must hold three entries; each slot's children are read by
                        // index: 0 is the name, 1 the value, 2 the sub-name and 3 the bind button.
                        LinearLayout[] mBannerItems = new LinearLayout[]{
                                (LinearLayout) getView(container,R.id.banner_item_1),
                                (LinearLayout) getView(container,R.id.banner_item_2),
                                (LinearLayout) getView(container,R.id.banner_item_3)};
                        for (int i = 0; i < 3; i ++) {
                            // The entry is stored as the slot's tag so the shared click listener
                            // below can read the URL of whichever slot was tapped.
                            mBannerItems[i].setTag(body.banner.list.get(i));
                            TextView mName = (TextView) mBannerItems[i].getChildAt(0);
                            mName.setText(body.banner.list.get(i).name);

                            TextView mVal = (TextView) mBannerItems[i].getChildAt(1);
                            TextView mBind = (TextView) mBannerItems[i].getChildAt(3);

                            // A state other than 1 on a type 9 or type 10 entry swaps the value
                            // for a bind button that starts the matching bind flow from
                            // XiaoMiUtil. Every other entry, or any entry whose state is 1, shows
                            // its value.
                            if (body.banner.list.get(i).state!=1) {
                                if (body.banner.list.get(i).type==9) {
                                    mVal.setVisibility(View.GONE);
                                    mBind.setVisibility(View.VISIBLE);
                                    mBind.setText("绑定小米手环");
                                    mBind.setOnClickListener(new XiaoMiUtil(getActivity()).getBindXiaomiListener());
                                }else if (body.banner.list.get(i).type==10) {
                                    mVal.setVisibility(View.GONE);
                                    mBind.setVisibility(View.VISIBLE);
                                    mBind.setText("绑定WeCoach");
                                    mBind.setOnClickListener(new XiaoMiUtil(getActivity()).getBindWeCoachListener());
                                }else {
                                    mVal.setVisibility(View.VISIBLE);
                                    mBind.setVisibility(View.GONE);
                                    mVal.setText(body.banner.list.get(i).val);
                                }
                            } else {
                                mVal.setVisibility(View.VISIBLE);
                                mBind.setVisibility(View.GONE);
                                mVal.setText(body.banner.list.get(i).val);
                            }
                            // A slot becomes clickable only when it has a sub-name; a slot without
                            // one hides the sub-name view and gets no new listener, though a
                            // listener set by an earlier refresh stays attached.
                            if (TextUtils.isEmpty(body.banner.list.get(i).sub_name)) {
                                mBannerItems[i].getChildAt(2).setVisibility(View.GONE);
                            } else {
                                TextView mSub = (TextView) mBannerItems[i].getChildAt(2);
                                mSub.setText(body.banner.list.get(i).sub_name);
                                // Tags set on this refresh are read at click time, so the URL
                                // opened is always from the newest response even though the
                                // listener may have been attached earlier.
                                mBannerItems[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            EntityThinMainPage.BannerEntity.ListEntity mData = (EntityThinMainPage.BannerEntity.ListEntity) v.getTag();
                                            H5Activity.startIntent(mContext,mData.url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        }

                        // One TextView variable is reused for each header lookup in turn; each ext
                        // title keeps its URL as a tag, so the click handler opens the most
                        // recently set link.
                        TextView mTitle;
                        mTitle = getView(container,R.id.sport_title);
                        mTitle.setText(body.today_plan.name);
                        mTitle = getView(container,R.id.sport_sub_title);
                        mTitle.setText(body.today_plan.sub_name);

                        // Routed to this fragment's onClick, which starts FoodPunchActivity with
                        // the isAddForg flag and request code 40.
                        mTVAdd = getView(container,R.id.tv_add_forg);
                        mTVAdd.setOnClickListener(EnjoyThinFragment.this);

                        mTitle = getView(container,R.id.sport_ext_title);
                        mTitle.setText(body.today_plan.ext_name);
                        mTitle.setTag(body.today_plan.ext_url);
                        mTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    H5Activity.startIntent(mContext,(String)v.getTag());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        mTitle = getView(container,R.id.food_title);
                        mTitle.setText(body.today_food.name);
                        mTitle = getView(container,R.id.food_sub_title);
                        mTitle.setText(body.today_food.sub_name);
                        mTitle = getView(container,R.id.food_ext_title);
                        mTitle.setText(body.today_food.ext_name);
                        mTitle.setTag(body.today_food.ext_url);
                        mTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    H5Activity.startIntent(mContext,(String)v.getTag());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Type 2 shows only the headers; the meal grid and exercise list keep
                        // whatever a previous type 3 response put there.
                        if (body.page_type==2) {
                            break;
                        }


                        // The shared list is refilled in place and the adapter is notified, so the
                        // grid redraws with the new meals without a new adapter.
                        mFoodData.clear();
                        mFoodData.addAll(body.today_food.list);
                        mFoodAdapter.notifyDataSetChanged();

                        // All exercise rows are removed and rebuilt from the response on each type
                        // 3 refresh, so no row survives from an earlier response.
                        LinearLayout mSpoartContainer = getView(container,R.id.container);
                        mSpoartContainer.removeAllViews();

                        // Each row is inflated with no parent and added at the end of the loop.
                        // Its type selects the controls: 10 is a bind-only row, 9 is a step row
                        // whose action re-fetches steps, and every other type is a punch row.
                        for (final EntityThinMainPage.TodayPlanEntity.ListEntity mItem : body.today_plan.list){
                            final View v = View.inflate(mContext, R.layout.layout_today_exercise, null);
                            final TextView mAction = getView(v,R.id.tv_action);
                            TextView mBindNow = getView(v, R.id.tv_bind_now);
                            // As with the header image, an empty URL becomes a non-empty
                            // placeholder string so Picasso is still called and punch_no_pic is
                            // shown if the load fails.
                            if (TextUtils.isEmpty(mItem.pic_url)) {
                                mItem.pic_url = "default";
                            }
                            Picasso.with(mContext).load(mItem.pic_url)
                                    .error(R.drawable.punch_no_pic)
                                    .into((ImageView) getView(v, R.id.iv_left_image));
                            CU.setViewVal((TextView) getView(v, R.id.tv_name), mItem.name);
                            CU.setViewVal((TextView) getView(v, R.id.tv_sub_name), mItem.sub_name);
                            CU.setViewVal((TextView) getView(v, R.id.tv_tips), mItem.tips);

                            if (mItem.type==10) {
                                // weCoach
                                getView(v, R.id.iv_already_finish).setVisibility(View.GONE);
                                mAction.setVisibility(View.GONE);
                                // When state is 1 the bind button keeps its layout default and no
                                // bind listener is set.
                                if (mItem.state!=1) {
                                    mBindNow.setVisibility(View.VISIBLE);
                                    mBindNow.setOnClickListener(new XiaoMiUtil(getActivity()).getBindWeCoachListener());
                                }
                            } else if (mItem.type==9) {
                                //小米手环
                                getView(v, R.id.iv_already_finish).setVisibility(View.GONE);
                                if (mItem.state!=1) {
                                    mBindNow.setVisibility(View.VISIBLE);
                                    mBindNow.setOnClickListener(new XiaoMiUtil(getActivity()).getBindXiaomiListener());
                                }
                                // The sub-name is blanked before refreshMiStep runs and set from
                                // the new response in the callback, so the row shows no stale
                                // count while the request is pending.
                                mAction.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View vv) {
                                        CU.setViewVal((TextView) getView(v, R.id.tv_sub_name), "");
                                        Type type = new TypeToken<BaseEntityBody<EntityMiStep>>() {}.getType();
                                        mController.refreshMiStep( new GenericCallbackForObj<EntityMiStep>(mContext, type)  {
                                            @Override
                                            public void onSuccessForObj(EntityMiStep body) throws Exception {
                                                // This local shadows the row's loop variable; only
                                                // the fetched sub_name is applied, to the row
                                                // captured as v.
                                                EntityMiStep mItem = body;
                                                CU.setViewVal((TextView) getView(v, R.id.tv_sub_name), mItem.sub_name);
                                            }
                                        });
                                    }
                                });
                            } else {
                                // 已经打过卡
                                if(mItem.state == 1){
                                    // State 1 means the item is already done: the action is hidden
                                    // and the finished icon keeps its layout default.
                                    mAction.setVisibility(View.GONE);
                                } else {
                                    getView(v, R.id.iv_already_finish).setVisibility(View.GONE);
                                    // Only a row with a punch_id gets a punch action; a row
                                    // without one turns its action into a plain refresh of the
                                    // page.
                                    if (!TextUtils.isEmpty(mItem.punch_id)) {
                                        mAction.setText("打卡");
                                        // The row entity is kept as the tag and sent as the
                                        // serializable "exercise" extra along with the current
                                        // punch_tips.
                                        mAction.setTag(mItem);
                                        mAction.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("exercise", (Serializable) mAction.getTag());
                                                bundle.putBoolean("isExercise", true);
                                                bundle.putString("punch_tips",punch_tips);
                                                Intent intent = new Intent(mContext, FoodPunchActivity.class);
                                                intent.putExtras(bundle);
                                                // Request code 30 marks an exercise punch; 20 and 40
                                                // are used for meals and the add button.
                                                startActivityForResult(intent, 30);
                                            }
                                        });
                                    } else {
                                        mAction.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                EnjoyThinFragment.this.onRefresh();
                                            }
                                        });
                                    }
                                }
                            }
                            mSpoartContainer.addView(v);
                        }

                        break;
                    default:
                        break;

                }
            }

            // Both overrides call super first and then stop the pull-to-refresh spinner, which
            // otherwise would keep spinning after a failed or unsuccessful request.
            @Override
            public void onFailure(HttpException e, String msg) throws Exception {
                super.onFailure(e, msg);
                if (mScrollView!=null) {
                    mScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onSuccessWithoutSuccessCode(EntityBase entity) throws Exception {
                super.onSuccessWithoutSuccessCode(entity);
                if (mScrollView!=null) {
                    mScrollView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * A city change reloads the page with the new GlobalController.mCitiID.
     */
    @Override
    public void handleCityUpdate() throws Exception {
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Ids other than tv_add_forg are left to CityFragment's handling through the super call.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_add_forg:

                Bundle bundle = new Bundle();
                bundle.putBoolean("isAddForg", true);
                bundle.putString("punch_tips",punch_tips);
                Intent intent = new Intent(mContext, FoodPunchActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 40);
                break;
        }
    }

    /**
     * The position indexes the same list the adapter shows. A meal whose state is 1 opens its H5
     * page; any other meal starts FoodPunchActivity with the "food" entity and request code 20.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EntityThinMainPage.TodayFoodEntity.ListEntity item = (EntityThinMainPage.TodayFoodEntity.ListEntity) mFoodData.get(position);
        if (item.state == 1) {
            H5Activity.startIntent(mContext,item.url);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("food", item);
            bundle.putBoolean("isFood", true);
            bundle.putString("punch_tips", punch_tips);
            Intent intent = new Intent(mContext, FoodPunchActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 20);
        }
    }

    /**
     * Nothing is done with the result here; the refresh in onResume reloads the page after the
     * started activity closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }



    /**
     * Renders each meal cell of the grid from the shared list, falling back to per-slot default
     * names and colours whenever the item or its fields are missing.
     */
    private static class TodayFoodAdapter extends SBAdapter {
        /**
         * The four default names and background colours are indexed by slot, in parallel:
         * breakfast, lunch, dinner, then the extra meal.
         */
        public final static String[] DINNER_NAME = new String[]{"早餐", "午餐", "晚餐","加餐"};
        public final static int[] DEFUALT_DINNER_BG = new int[]{R.color.breakfast, R.color.lunch, R.color.dinner,R.color.addmeal};
        /**
         * Five score images, indexed by score minus one, so only scores 1 to 5 can be shown.
         */
        public final static int[] SCORE_IMG = new int[]{R.drawable.health_point_1, R.drawable.health_point_2, R.drawable.health_point_3, R.drawable.health_point_4, R.drawable.health_point_5};

        public TodayFoodAdapter(Context c, List<Object> mData, int resource) {
            super(c, mData, resource);
        }

        @Override
        public int getCount() {
            // Counts entries straight from the shared list, so a null entry still gets a cell
            // drawn with the defaults.
            return mData.size();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A recycled cell is reused as is, so every branch below sets visibility explicitly to
            // avoid showing state from another item.
            if (v == null) {
                v = mInflater.inflate(resource, null);
            }
            EntityThinMainPage.TodayFoodEntity.ListEntity item = (EntityThinMainPage.TodayFoodEntity.ListEntity) mData.get(position);
            TextView mDinner = (TextView) v.findViewById(R.id.tv_dinner);
            TextView mTips = (TextView) v.findViewById(R.id.tv_tips);
            ImageView mImage = (ImageView) v.findViewById(R.id.iv_dinner);
            HealthPointView mScore = (HealthPointView) v.findViewById(R.id.iv_finsh);
            ImageView mDefImage = (ImageView) v.findViewById(R.id.iv_def_dinner);
            View view = v.findViewById(R.id.view_mask);

            // Positions beyond the fourth reuse the last slot: position 5 gives min(5, 3) = 3, the
            // extra-meal name and colour.
            int min = Math.min(position, 3);
            // A null item still shows the slot's default name, with tips and score hidden.
            if(item == null){
                mDinner.setText(DINNER_NAME[min]);
                mTips.setVisibility(View.GONE);
                mScore.setVisibility(View.GONE);
            }else{
                if (TextUtils.isEmpty(item.name)) {
                    mDinner.setText(DINNER_NAME[min]);
                } else {
                    mDinner.setText(item.name);
                }

                try {
                    // A score of 0 hides both the score and the mask. A score of 1 to 5 shows the
                    // score image SCORE_IMG[score - 1] with the mask. A score outside that range
                    // throws on the array index and the catch hides the score.
                    if(item.score!=0){
                        mScore.setVisibility(View.VISIBLE);
                        mScore.setPointText(item.point);
                        mScore.setPointImg(mContext.getResources().getDrawable(SCORE_IMG[item.score - 1]));
                        view.setVisibility(View.VISIBLE);
                    }else{
                        mScore.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mScore.setVisibility(View.GONE);
                }

                CU.setViewVal(mTips,item.tips);

                // With a URL, the slot colour is the placeholder and def_image the error image,
                // and the default overlay is hidden.
                if (!TextUtils.isEmpty(item.pic_url)) {
                    Picasso.with(mContext).load(item.pic_url)
                            .error(R.drawable.def_image)
                            .placeholder(DEFUALT_DINNER_BG[min])
                            .into(mImage);
                    mDefImage.setVisibility(View.GONE);
                } else {
                    // Without a URL, a non-empty placeholder string is loaded with the slot colour
                    // as both placeholder and error image, and the default overlay icon is shown.
                    String url = "default";
                    Picasso.with(mContext).load(url)
                            .error(DEFUALT_DINNER_BG[min])
                            .placeholder(DEFUALT_DINNER_BG[min])
                            .into(mImage);
                    mDefImage.setVisibility(View.VISIBLE);
                }
            }
            return v;
        }
    }
}
