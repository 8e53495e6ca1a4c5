/*
 * Shows a paged list of the user's coupons, fetched through the shared controller ten at a time.
 * The first request and every load-more share one callback, which shows the list or a warning
 * panel and turns off paging once all coupons are loaded. When started with the "isUsingCoupon"
 * extra set, tapping a coupon returns its id, value and type to the caller as the result and
 * closes the screen.
 */
package com.selvirix.ledong.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.CouponAdapter;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.coupon.EntityCouponList;
import com.selvirix.ledong.interfaces.coupon.ICoupon;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.findcoach.OrderCoachActivity;
import com.selvirix.ledong.utils.GsonQuick;
import com.lidroid.xutils.exception.HttpException;

import me.maxwin.view.XListView;

public class CouponActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
    /**
     * Page size sent with every coupon-list request.
     */
    private final static int LOAD_COUNT = 10;
    private CouponAdapter mAdapter = null;
    private ICoupon mController;
    private BaseCallback mCallback;

    private XListView mCouponList;
    private LinearLayout mCouponWarn;
    /**
     * Next page number to request. It starts at 1 and is post-incremented as each request is sent,
     * and the callback decrements it when a load fails, so the next load retries that page.
     * Example: the first load asks for page 1 and leaves 2; a failed load-more of page 2 sets it
     * back to 2.
     */
    private int currentPage = 1;
    /**
     * True only when the caller passed "isUsingCoupon"; it decides whether a tap returns a result.
     */
    private boolean isUsingCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_coupon);
        String title = (String) getResources().getText(R.string.coupon);
        addLeftBtn(11);
        addCenter(31, title);
        mController = Controller.getInstant();
        // Extras are optional; without them the screen is browse-only.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            isUsingCoupon = bundle.getBoolean("isUsingCoupon", false);
        }
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens this screen with any given extras. FLAG_ACTIVITY_CLEAR_TOP reuses an instance already
     * in the task and drops the activities above it.
     */
    public static void startIntent(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, CouponActivity.class);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    private void initView() {
        mCouponList = (XListView) findViewById(R.id.coupon_list);
        mCouponWarn = (LinearLayout) findViewById(R.id.tv_coupon_warnning);

        // Only pull-up paging is offered; onXListRefresh is empty.
        mCouponList.setPullLoadEnable(true);
        mCouponList.setPullRefreshEnable(false);
        mCouponList.setXListViewListener(this);
        mCouponList.setOnItemClickListener(this);
    }

    private void initData() {
        // Built once and reused by onLoadMore, so every page reply updates the same adapter and
        // page counter.
        mCallback = new BaseCallback() {

            @Override
            public void onSuccessWithoutSuccessCode(EntityBase entityBase)
                    throws Exception {
                // The warning panel replaces the list only if nothing was ever shown; coupons
                // already loaded stay visible.
                if (null == mAdapter) {
                    mCouponList.setVisibility(View.GONE);
                    mCouponWarn.setVisibility(View.VISIBLE);
                }
                currentPage--;
                mCouponList.stopLoadMore();
                mCouponList.stopRefresh();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                mCouponList.setVisibility(View.VISIBLE);
                mCouponWarn.setVisibility(View.GONE);
                EntityCouponList entity = GsonQuick
                        .fromJsontoBean(result, EntityCouponList.class);
                // A total of zero means the user has no coupons. Integer.parseInt throws if sum is
                // not a number.
                if (Integer.parseInt(entity.body.sum) == 0) {
                    mCouponList.setVisibility(View.GONE);
                    mCouponWarn.setVisibility(View.VISIBLE);
                } else {
                    if (null == mAdapter) {
                        mAdapter = new CouponAdapter(CouponActivity.this,
                                entity.body.coupon_list);
                        mCouponList.setAdapter(mAdapter);
                    } else {
                        mAdapter.updateData(entity.body.coupon_list);
                    }
                    // Paging stops when a page comes back empty or the adapter already holds the
                    // reported total. Example: sum 23 with 23 items in the adapter gives 23 <= 23,
                    // so load-more is turned off.
                    if (entity.body.coupon_list.size() == 0
                            || Integer.parseInt(entity.body.sum) <= mAdapter
                            .getCount()) {
                        mCouponList.setPullLoadEnable(false);
                    }
                    mCouponList.stopLoadMore();
                    mCouponList.stopRefresh();
                }
            }

            @Override
            public void onFailure(HttpException error, String message)
                    throws Exception {
                if (null == mAdapter) {
                    mCouponList.setVisibility(View.GONE);
                    mCouponWarn.setVisibility(View.VISIBLE);
                }
                currentPage--;
                mCouponList.stopLoadMore();
                mCouponList.stopRefresh();
            }
        };
        mController.getCouponList(null, null, currentPage++, LOAD_COUNT, 0,
                mCallback);
    }

    @Override
    public void onLeftBtnClick(int key) {
        super.onLeftBtnClick(key);
        finish();
    }

    @Override
    public void onXListRefresh() {

    }

    @Override
    public void onLoadMore() {
        mController.getCouponList(null, null, currentPage++, LOAD_COUNT, 0,
                mCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (position != 0 && position <= mAdapter.getCount()) {
            // Position 0 is the list header, so adapter rows are shifted by one.
            int index = position - 1;
            // Without isUsingCoupon, a tap does nothing.
            if (isUsingCoupon) {
                Intent intent = new Intent(this, OrderCoachActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("coupon_id", mAdapter.getItem(index).coupon_id);
                bundle.putString("card_value", mAdapter.getItem(index).card_value);
                bundle.putString("card_type", mAdapter.getItem(index).card_type);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
