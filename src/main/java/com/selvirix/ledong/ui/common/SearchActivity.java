/*
 * Searches coaches by name, ten at a time. The search button trims the keyword, resets page to 1,
 * clears the adapter and calls search. onLoadMore calls search again for the next page. Each
 * successful reply appends its coaches and advances page. Tapping a result opens the coach detail
 * screen with that coach's COACH_ID.
 */
package com.selvirix.ledong.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.CoachAdapter;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.entity.resp.EntityCoachBodyList;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.utils.GsonQuick;

import me.maxwin.view.XListView;

/**
 * 按名字搜索教练，十条一页
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private static final int PAGE_SIZE = 10;
	private EditText etSearch;
	private TextView tvEmpty;
	private XListView lvResult;
	private CoachAdapter mAdapter;
	/**
	 * Next page to request. It starts at 1 and only advances after a successful reply, so a failed
	 * request is retried with the same page.
	 */
	private int page = 1;
	/**
	 * Trimmed keyword of the last accepted search, reused by every load-more request.
	 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_search);
		addLeftBtn(12);
		addCenter(31, "搜索教练");
		etSearch = getView(R.id.et_search);
		tvEmpty = getView(R.id.tv_search_empty);
		lvResult = getView(R.id.lv_search);
		mAdapter = new CoachAdapter(this);
		lvResult.setAdapter(mAdapter);
		// Pull-to-refresh stays off, which leaves onXListRefresh with nothing to do. Load-more is
		// switched on or off after each reply in search.
		lvResult.setPullRefreshEnable(false);
		lvResult.setPullLoadEnable(false);
		lvResult.setXListViewListener(this);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是列表头
				if (position == 0 || position > mAdapter.getCount()) {
					return;
				}
				Bundle bundle = new Bundle();
				// Adapter rows are shifted by one because of the header, so list position 3 reads
				// adapter item 2. Positions past the adapter count are ignored.
				bundle.putInt("COACH_ID", Integer.parseInt(((EntityCoach) mAdapter.getItem(position - 1)).coach_id));
				CoachDetailActivity.startIntent(SearchActivity.this, bundle);
			}
		});
		getView(R.id.tv_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		keyword = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			showToast("请输入教练名字");
			return;
		}
		page = 1;
		mAdapter.clear();
		search();
	}

	private void search() {
		mController.searchCoach(keyword, "" + page, "" + PAGE_SIZE, new BaseCallback(this) {
			@Override
			public void onSuccess(String response) throws Exception {
				EntityCoachBodyList.EntityJsonCoach body = GsonQuick.fromJsontoBean(response,
						EntityCoachBodyList.class).body;
				mAdapter.setFixPic(body.pic_fix);
				mAdapter.addAll(body.coachlist);
				page++;
				// Load-more stays on while fewer coaches are listed than the reported total. With
				// sum 25, counts of 10 and 20 keep it on, and 25 turns it off.
				lvResult.setPullLoadEnable(mAdapter.getCount() < body.sum);
				lvResult.stopLoadMore();
				tvEmpty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onSuccessWithoutSuccessCode(EntityBase entity) throws Exception {
				// A reply without the success code ends loading and disables load-more, but the
				// rows already listed are kept.
				lvResult.stopLoadMore();
				lvResult.setPullLoadEnable(false);
				tvEmpty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onXListRefresh() {
	}

	@Override
	public void onLoadMore() {
		search();
	}
}
