/*
 * Stand-in for maxwin's XListView (not on the registries): a ListView whose row 0 is the
 * refresh header (tap it, or pull down at the top, to refresh) and whose last row is the
 * load-more footer (tap it, or scroll to it, to load more). The listener hears both. Each row's
 * text sits in a box that wraps it, so a hidden header or footer takes no room.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onXListRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = row(context);
		mHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		addHeaderView(box(mHeader));
		mFooter = row(context);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// If setOnScrollListener is called later, it replaces this listener and the scroll-to-end
		// loading stops; the library's XListView overrides that method and keeps its own.
		super.setOnScrollListener(this);
		setPullRefreshEnable(true);
	}

	private static TextView row(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		return tv;
	}

	private static View box(View row) {
		LinearLayout box = new LinearLayout(row.getContext());
		box.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return box;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getFooterViewsCount() == 0) {
			addFooterView(box(mFooter));
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		mHeader.setText("下拉刷新");
		mHeader.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mLoading = false;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
		mFooter.setText("查看更多");
	}

	public boolean isPullLoadEnable() {
		return mPullLoadEnable;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setPullRefreshEnable(mPullRefreshEnable);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void startRefresh() {
		if (mPullRefreshEnable && !mRefreshing && mListener != null) {
			mRefreshing = true;
			mHeader.setText("正在刷新...");
			mListener.onXListRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - mDownY > 100) {
				startRefresh();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Loads more as soon as the last row is on screen after the header has scrolled off, whereas
	 * the library's XListView loads only when the footer is tapped or pulled up.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& firstVisibleItem > 0) {
			startLoadMore();
		}
	}
}
