/*
 * A LinearLayout that loads the square's topic list page by page, renders it, and shows a
 * load-more button underneath. Construction inflates the layout, builds the network callback and
 * requests page 1. Each response first goes through stopLoad, which clears the list while mPage is
 * 1. On success it then goes through successMethod, which sets the button's visibility, appends
 * rows via handleSuccess and advances mPage. Page-1 responses also pass the recommendation and
 * banner data to the DataChangeCallback owner, which hears handleComplete after every response;
 * refresh resets mPage to 1 and reloads.
 */
package com.selvirix.ledong.frgt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.SquareTopicAdapter;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.BasicEntityPage;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.square.EntitySquare;
import com.selvirix.ledong.utils.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SquareTopicFragment extends LinearLayout
{
    private DataChangeCallback mCallback;
    
    private SquareTopicAdapter mAdapter;
    
    protected Context mContext;
    
    protected Controller mController;
    
    /**
     * The adapter is built on this same list, so adding to mData raises the adapter's count.
     */
    protected List<Object> mData = new ArrayList<Object>();
    
    /**
     * Next page to request. While it is 1, the next stopLoad clears mData, so that response
     * replaces the list.
     */
    protected int mPage = 1;
    
    protected int mNum = 10;
    
    private GenericCallbackForObj mNetworkCallback;
    
    private LinearLayout mContainer;
    
    private TextView mLoadMore;
    
    /**
     * Set by a load-more click and cleared by stopLoad when any response arrives, so repeated
     * clicks send only one request.
     */
    private boolean isLoading = false;
    
    public SquareTopicFragment(Context context)
    {
        super(context);
        initViews(context);
    }
    
    protected void initViews(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.frag_square_topic, this, true);
        mContext = context;
        mController = Controller.getInstant();
        // The adapter wraps mData directly, so getCount in handleSuccess always reflects the items
        // accumulated so far.
        mAdapter = new SquareTopicAdapter(mContext, mData, R.layout.square_topic);
        mContainer = (LinearLayout)findViewById(R.id.list_item_container);
        mLoadMore = (TextView)findViewById(R.id.load_more);
        mLoadMore.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(mContext, "3_square_load_more");
                onLoadingMore();
            }
        });
        TextView mSelectedDynamic = (TextView)findViewById(R.id.selected_dynamic_title);
        mSelectedDynamic.setText(R.string.selected_dynamic);
        mSelectedDynamic.setPadding(0, UIUtils.dip2px(30), 0, 0);
        //绑定网络回调
        Type type = new TypeToken<BaseEntityBody<EntitySquare>>()
        {
        }.getType();
        // The callback must exist before loadData, which passes mNetworkCallback to the request.
        initCallback(type);
        loadData();
    }
    
    /**
     * 获取要加载的页数page值
     * @return 页数page值
     */
    public int getPage()
    {
        return mPage;
    }
    
    /**
     * 获取每页显示的条数num
     * @return 每页显示的条数num
     */
    public int getNum()
    {
        return mNum;
    }
    
    /**
     * 设置每页显示的条数num值
     * @param num 每页显示的条数
     */
    public void setNum(int num)
    {
        mNum = num;
    }
    /**
     * 初始化回调方法
     * @param type
     */
    protected void initCallback(Type type)
    {
        mNetworkCallback = new GenericCallbackForObj<Object>(mContext, type)
        {
            
            @Override
            public void onSuccessForObj(Object body) throws Exception
            {
                // stopLoad runs before successMethod so that, on page 1, mData is cleared before
                // the new topics are added.
                stopLoad();
                successMethod(body);
            }
            
            @Override
            public void onFailure(HttpException e, String message) throws Exception
            {
                stopLoad();
            }
            
            @Override
            public void onSuccessWithoutSuccessCode(EntityBase entity) throws Exception
            {
                stopLoad();
            }
            
        };
        mNetworkCallback.useTimeStamp = true;
    }
    
    public void onLoadingMore()
    {
        if (!isLoading)
        {
            isLoading = true;
            mLoadMore.setText("正在加载中...");
            loadData();
        }
    }
    /**
     * 加载数据
     */
    protected void loadData()
    {
        // City id, page and page size are sent as strings built from the current values.
        mController.getSquareTopic(GlobalController.mCitiID + "", getPage() + "", getNum() + "", mNetworkCallback);
    }
    
    protected void handleSuccess(Object body) throws Exception
    {
        EntitySquare mEntity = (EntitySquare)body;
        mData.addAll(mEntity.topic_list);
        // The container's Y position is saved here and restored after the views change.
        float prevPos = mContainer.getY();
        int currentCount = mEntity.topic_list.size();
        // After a page-1 response mData was just cleared, so the count equals the new item count
        // and every row is rebuilt. Otherwise only the newly added rows are appended: with 10 rows
        // shown and a 10-item page 2, the count is 20 and views 10 through 19 are added.
        if (mAdapter.getCount() <= currentCount)
        {//如果当前的count数总共与列表现有的一样,则表明下拉刷新的
            mContainer.removeAllViews();
            mContainer.addView(mAdapter.getAllView(0, mAdapter.getCount()));
        }
        else
        {
            mContainer.addView(mAdapter.getAllView(mAdapter.getCount() - currentCount, currentCount));
        }
        mContainer.setY(prevPos);
        // getPage still returns the page just loaded, because mPage is advanced in successMethod
        // only after handleSuccess returns.
        if (mCallback != null && mEntity != null && getPage() == 1)
        {
            try
            {
                mCallback.handleRecommendData(mEntity.recommend_info);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (mCallback != null && mEntity != null && getPage() == 1)
        {
            try
            {
                mCallback.handleBannerData(mEntity.topic_banner);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * 请求成功的方法
     * @param body Object body
     * @throws Exception
     */
    public void successMethod(Object body) throws Exception
    {
        // A null body only hides the button; no rows are added and mPage is not advanced.
        if (body == null)
        {
            mLoadMore.setVisibility(View.GONE);
        }
        else
        {
            BasicEntityPage obj;
            obj = (BasicEntityPage)body;
            int page = obj.page;
            int num = obj.num;
            int sum = obj.sum;
            // No more items than page*num means this is the last page. For example, sum 25 with num
            // 10 hides the button on page 3 (25 <= 30) and shows it on page 2; sum 20 hides it on
            // page 2.
            if (sum <= page * num)
            {
                mLoadMore.setVisibility(View.GONE);// 隐藏加载按钮
            }
            else
            {// 显示加载按钮
                mLoadMore.setVisibility(View.VISIBLE);
            }
            
        }
        if (body != null)
        {
            handleSuccess(body);// 将加载的数据放入全局变量
            BasicEntityPage obj;
            obj = (BasicEntityPage)body;
            int page = obj.page;// 当前页
            int num = obj.num;// 每页条数
            int sum = obj.sum;// 总条数
            // mPage advances only after a response with a body, so a failed load-more retries the
            // same page.
            mPage++;
            if (sum < page * num)
            {
                mLoadMore.setVisibility(View.GONE);// 隐藏加载按钮
            }
        }
    }
    
    /**
     * 停止加载
     */
    public void stopLoad()
    {
        isLoading = false;
        mLoadMore.setText("加载更多");
        if (mCallback != null)
        {
            mCallback.handleComplete();
        }
        // mPage is 1 only before the first page succeeds or after refresh, so only those responses
        // discard the current list.
        if (mPage == 1)
        {
            mData.clear();
        }
    }
    
    /**
     * 刷新
     */
    public void refresh()
    {
        // Resetting to page 1 makes the next stopLoad clear mData and makes handleSuccess rebuild
        // every row.
        mPage = 1;
        loadData();
    }
    
    public void setCallback(DataChangeCallback callback)
    {
        mCallback = callback;
    }
    
    /**
     * Implemented by the owning screen; responses notify it through these three methods.
     */
    public interface DataChangeCallback
    {
        public void handleRecommendData(EntitySquare.RecommendInfoEntity minfo);
        
        public void handleBannerData(List<EntitySquare.TopicBannerEntity> mBanner);
        
        public void handleComplete();
    }
    
}
