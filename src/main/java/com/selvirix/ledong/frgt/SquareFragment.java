/*
 * Builds the square screen: a pull-to-refresh scroll view whose header holds a horizontal strip of
 * topic banners and one recommendation card, with a SquareTopicFragment view below that loads the
 * paged topic list. Pull-to-refresh and city changes call onRefresh, which asks
 * SquareTopicFragment to reload page 1. That view calls back through DataChangeCallback with the
 * recommendation and banner data of page 1, and with handleComplete after every response. A scroll
 * listener fades the title bar in as the content scrolls, and onDestroyView detaches the listeners
 * and the callback before clearing the view references.
 */
package com.selvirix.ledong.frgt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.square.EntitySquare;
import com.selvirix.ledong.frgt.base.CityFragment;
import com.selvirix.ledong.lib.ui.ExtPullToRefreshScrollView;
import com.selvirix.ledong.ui.EvertydayRecommendActivity;
import com.selvirix.ledong.ui.h5.H5Activity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SquareFragment extends CityFragment implements SquareTopicFragment.DataChangeCallback
{
    private ExtPullToRefreshScrollView mScroll;//下滑刷新控件
    
    private BitmapUtils mBitmapUtils;//加载图片工具
    
    /**
     * Inflater kept for building a banner tile per entry in handleBannerData.
     */
    private LayoutInflater inflater;
    /**
     * 普通fragment,
     */
    private SquareTopicFragment mFragment;
    
    private ImageView ivRecommend;
    
    private TextView tvRecommendBottom;//推荐banner底部文字
    
    private TextView tvRecommendSubbottom;//推荐banner底部下方文字
    
    private TextView tvRecommendAll;//查看全部
    
    private LinearLayout mContainer;

    private LinearLayout ll_recmmend;
    
    private HorizontalScrollView horizontalScrollView;
    
    /**
     * Kept in a field so onDestroyView can remove exactly this listener from the root view's tree
     * observer.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;//scroll滚动事件
    
    private Context mContext;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.layout_square, container, false);
        mContext = getActivity();
        initViews();
        // 找到ScrollView里的Fragment填充容器
        ViewGroup container2 = (ViewGroup)getView(rootView, R.id.container);
        // SquareTopicFragment is itself a LinearLayout, so initFragment's result is added straight
        // into the container; mFragment is assigned inside initFragment, so setCallback has to
        // come after this line.
        container2.addView(initFragment());
        mFragment.setCallback(this);
        return rootView;
    }
    
    /**
     * 初始化Fragment
     * @return 加载Fragment的view
     */
    protected LinearLayout initFragment()
    {
        mFragment = new SquareTopicFragment(mContext);
        return mFragment;
    }
    
    /**
     * 初始化其他的相关组件之类的
     */
    private void initViews()
    {
        mBitmapUtils = BitmapHelp.getNewBitmapUtils(getActivity(), R.drawable.bg_banner);
        
        inflater = LayoutInflater.from(getActivity());
        
        mScroll = (ExtPullToRefreshScrollView)rootView.findViewById(R.id.sl_all);
        horizontalScrollView =  (HorizontalScrollView)rootView.findViewById(R.id.hs_banner);
        ivRecommend = (ImageView)rootView.findViewById(R.id.iv_recommend);
        tvRecommendBottom = (TextView)rootView.findViewById(R.id.tv_recommend_bottom);
        tvRecommendSubbottom = (TextView)rootView.findViewById(R.id.tv_recommend_subbottom);
        tvRecommendAll = (TextView)rootView.findViewById(R.id.tv_recommend_all);
        tvRecommendAll.setOnClickListener(this);
        mContainer = (LinearLayout)rootView.findViewById(R.id.pic_container);
        ll_recmmend = (LinearLayout)rootView.findViewById(R.id.ll_recmmend);
        TextView title = (TextView)rootView.findViewById(R.id.banner_title);
        title.setText("话题");
        
        mScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                SquareFragment.this.onRefresh();
            }
        });
        // The scroll offset is read from the inner ScrollView inside the pull-to-refresh widget,
        // not from the widget itself.
        final ScrollView msv = (ScrollView)getView(rootView, R.id.sl_all).findViewById(R.id.scrollview);
        
        final TextView headText = (TextView)rootView.findViewById(R.id.pull_to_refresh_text);
        //监听scrollview的滚动隐藏titlebar的事件
        final RelativeLayout mrl = (RelativeLayout)getView(rootView, R.id.base_title_bg_layout);
        final TextView title2 = (TextView)mrl.getChildAt(0);
        // Title bar starts fully transparent, matching alpha 0 at scroll offset 0; only the alpha
        // of these colors changes later.
        mrl.setBackgroundColor(Color.argb(0, 0, 0, 0));
        title2.setTextColor(Color.argb(0, 80, 210, 194));
        final int dp190px = UIUtils.dip2px(190);
        mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener()
        {
            // A one-element array lets the anonymous listener keep the last applied alpha between
            // calls, so the colors are reset only when the alpha actually changes.
            final int[] preAlpha = {0};
            
            @Override
            public void onScrollChanged()
            {
                float curPos = msv.getScrollY();
                Rect scrollBounds = new Rect();
                mScroll.getHitRect(scrollBounds);
                // getLocalVisibleRect returns true while any part of the pull-to-refresh header
                // text is on screen, and the title bar is hidden then so it does not cover the
                // header.
                boolean destroy = headText.getLocalVisibleRect(scrollBounds);
                if (destroy)
                    mrl.setVisibility(View.INVISIBLE);
                else
                    mrl.setVisibility(View.VISIBLE);
                // Negative offsets are ignored, leaving the last alpha in place.
                if (!(curPos < 0))
                {
                    // 标题栏透明度随滚动距离渐变
                    int alpha;
                    if (curPos >= dp190px)
                    {
                        alpha = 255;
                    }
                    else
                    {
                        // Alpha grows linearly over the first 190dp of scrolling. For example, if
                        // 190dp is 380px, a 190px offset gives 255 * 0.5 = 127.5, cast down to
                        // 127; 380px or more gives the full 255.
                        alpha = (int)(255 * (curPos / dp190px));
                    }
                    if (preAlpha[0] != alpha)
                    {
                        preAlpha[0] = alpha;
                        mrl.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                        title2.setTextColor(Color.argb(alpha, 80, 210, 194));
                    }
                }
                
            }
        };
        // Registered on the root view's tree observer, so it fires for scrolls anywhere in this
        // view tree; onDestroyView unregisters it.
        rootView.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }
    
    @Override
    public void handleCityUpdate() throws Exception
    {
        // loadData reads the current city id on each request, so reloading page 1 fetches the
        // topics of the newly selected city.
        onRefresh();
    }
    
    /**
     * 刷新
     */
    public void onRefresh()
    {
        mFragment.refresh();
    }
    
    @Override
    public void handleRecommendData(EntitySquare.RecommendInfoEntity mRecommend)
    {
        try
        {
            initRecommend(mRecommend);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void initRecommend(final EntitySquare.RecommendInfoEntity mRecommend) throws Exception
    {
        // A missing recommendation hides the whole recommendation block instead of leaving stale
        // content.
        if (mRecommend == null)
        {//推荐图片不存在时的处理
            ll_recmmend.setVisibility(View.GONE);
            return;
        }
        ll_recmmend.setVisibility(View.VISIBLE);
        // Only the first list entry is shown. An empty list makes get(0) throw after the block was
        // already made visible; handleRecommendData catches and prints that exception.
        final EntitySquare.RecommendInfoEntity.ListEntity item = mRecommend.list.get(0);
        mBitmapUtils.display(ivRecommend, item.pic_url);
        tvRecommendBottom.setText(item.main_title);
        tvRecommendSubbottom.setText(item.sub_title);
        ivRecommend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // The target page is handed to H5Activity under the key "url".
                bundle.putString("url", item.url);
                H5Activity.startIntent(getActivity(), bundle);
                MobclickAgent.onEvent(getActivity(), "3_square_banner");
            }
        });
    }
    
    @Override
    public void handleBannerData(final List<EntitySquare.TopicBannerEntity> mTopBanner)
    {
        if (mTopBanner == null)
        {
            horizontalScrollView.setVisibility(View.GONE);
        }
        else
        {
            horizontalScrollView.setVisibility(View.VISIBLE);
            // One Bundle is shared by all tiles; each click overwrites "url" before starting the
            // activity.
            final Bundle bundle = new Bundle();
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag is the loop index set below, which maps the clicked tile back to its
                    // entry in mTopBanner.
                    int pos = (Integer)v.getTag();
                    String url = mTopBanner.get(pos).url;
                    bundle.putString("url", url);
                    H5Activity.startIntent(mContext, bundle);
                    MobclickAgent.onEvent(getActivity(), "3_square_topic");
                }
            };
            // Clearing first means each page-1 response replaces the tiles rather than appending a
            // second set.
            mContainer.removeAllViews();
            int dip74 = UIUtils.dip2px(74);
            int dip130 = UIUtils.dip2px(130);
            // A single LayoutParams instance is shared by every tile: 130dp by 74dp with a 10dp
            // gap on the right.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dip130, dip74);
            llp.setMargins(0, 0, UIUtils.dip2px(10), 0);
            for (int i = 0; i < mTopBanner.size(); i++)
            {
                RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.layout_square_topbanner, null);
                rl.setLayoutParams(llp);
                ImageView iv = (ImageView)rl.findViewById(R.id.iv);
                iv.setTag(i);
                mBitmapUtils.display(iv, mTopBanner.get(i).pic_url);
                iv.setOnClickListener(listener);
                TextView tv = (TextView)rl.findViewById(R.id.tv);
                tv.setText(mTopBanner.get(i).title);
                mContainer.addView(rl);
            }
        }
        
    }
    
    @Override
    public void handleComplete()
    {
        // Ends the pull-to-refresh indicator; SquareTopicFragment.stopLoad calls this after every
        // response, whether it succeeded or failed.
        mScroll.onRefreshComplete();
    }
    
    @Override
    public void onClick(View v)
    {
        // The base class handles the click first; this switch adds only the view-all case, which
        // was wired to this fragment in initViews.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_recommend_all:
                EvertydayRecommendActivity.startIntent(getActivity(), null);
                MobclickAgent.onEvent(getActivity(), "3_square_view_all");
                break;
        }
    }
    
    @Override
    public void onDestroyView()
    {
        if (mScrollChangedListener != null)
        {
            // The listener holds the title bar and scroll views, so it is removed before those
            // references are dropped.
            rootView.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
            
            mScrollChangedListener = null;
        }
        if (mFragment != null)
        {
            // Clearing the callback stops later responses in the topic view from calling back into
            // this fragment, because every call there checks mCallback for null.
            mFragment.setCallback(null);
            mFragment = null;
        }
        if (mScroll != null)
        {
            // The refresh listener set in initViews is removed through the widget's own method
            // before the reference is dropped.
            mScroll.removeOnRefreshListenerByCustom();
            mScroll = null;
        }
        super.onDestroyView();
        ivRecommend = null;
        tvRecommendBottom = null;
        tvRecommendSubbottom = null;
        tvRecommendAll = null;
        mContainer = null;
        ll_recmmend = null;
        horizontalScrollView =null;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Page tracking is paired: onPageStart here, onPageEnd in onPause, both under the same
        // page name.
        MobclickAgent.onPageStart("SquareFragment");
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("SquareFragment");
    }
}
