/*
 * Exercises the coach and partner lists, search, the detail screens and the user's own page
 * against the test server's fixed data. List contents are checked by counting data rows, and the
 * filter and sort pickers are driven through the popup window Robolectric last recorded for the
 * application. Some screens send the user to login first, so those tests run once logged out, log
 * in with logInAs and then repeat the action on the same activity. Started activities are read
 * from the shadow activity or through waitForStarted rather than launched.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.lib.ui.BasicPopupTextView;
import com.selvirix.ledong.ui.common.SearchActivity;
import com.selvirix.ledong.ui.findcoach.CoachActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.ui.findcoach.CoachListActivity;
import com.selvirix.ledong.ui.findcoach.OrderCoachActivity;
import com.selvirix.ledong.ui.findpartner.OrderPartnerActivity;
import com.selvirix.ledong.ui.findpartner.PartnerDetailActivity;
import com.selvirix.ledong.ui.mineledong.MineLeDongActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CoachTest extends AppTest {

	/**
	 * Counts only data rows: header and footer views are subtracted from the adapter's count, so
	 * an adapter of 10 rows with one header and one footer gives 8. A list with no adapter yet
	 * counts as 0, so waitFor can poll it before the first load.
	 */
	private static int items(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Returns the list inside the popup window most recently shown, which is how every picker in
	 * these tests is read and clicked.
	 */
	private static ListView popup() {
		return (ListView) shadowOf(AppContext.getInstance()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void coachListFiltersAndPages() throws Exception {
		CoachActivity activity = Robolectric.buildActivity(CoachActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_coach);
		// The coach list loads eight coaches from the server before any filter is chosen.
		waitFor(() -> items(list) == 8);
		// one page of ten holds all eight: no more to load
		assertFalse(((me.maxwin.view.XListView) list).isPullLoadEnable());
		// sex: women only
		activity.findViewById(R.id.layout_sex).performClick();
		// Position 2 is passed as both position and id; the picker's title then shows the chosen
		// label.
		popup().performItemClick(null, 2, 2);
		waitFor(() -> items(list) == 3);
		assertEquals("女", ((TextView) ((ViewGroup) activity.findViewById(R.id.layout_sex)).getChildAt(0)).getText());
		// id 0 removes the filter again
		activity.findViewById(R.id.layout_sex).performClick();
		// Choosing id 0 clears the sex filter, so all eight coaches return.
		popup().performItemClick(null, 0, 0);
		waitFor(() -> items(list) == 8);
		// The first data row opens CoachDetailActivity with coach 1001, read from the intent
		// recorded by the shadow activity.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(1001, detail.getIntExtra("COACH_ID", 0));
		// The inherited helper ends each list test by checking how a failing refresh finishes.
		refreshFailsAndEnds(list);
	}

	@Test
	public void partnerListPickersAndPaging() throws Exception {
		// CoachListActivity switches to the partner list through the isPartner extra; the level
		// and city extras go with the request.
		Intent intent = new Intent(AppContext.getInstance(), CoachListActivity.class)
				.putExtra("isPartner", true).putExtra("coach_level", "1").putExtra("city_id", "440300");
		CoachListActivity activity = start(CoachListActivity.class, intent);
		assertEquals("陪练列表", ((TextView) activity.findViewById(R.id.base_tv_center)).getText());
		final ListView list = (ListView) activity.findViewById(R.id.lv_coach);
		waitFor(() -> items(list) == 3);
		// partners have no sort by level
		BasicPopupTextView sort = (BasicPopupTextView) ((ViewGroup) activity.findViewById(R.id.layout_sort)).getChildAt(0);
		sort.performClick();
		// The partner sort popup offers two choices, one fewer than coaches have.
		assertEquals(2, popup().getAdapter().getCount());
		// the filter is a bit mask: door-to-door (1) and women (4)
		BasicPopupTextView filter = (BasicPopupTextView) ((ViewGroup) activity.findViewById(R.id.layout_filter)).getChildAt(0);
		// The filter popup allows more than one choice, so the same popup list is kept in a
		// variable and clicked twice.
		filter.performClick();
		ListView options = popup();
		options.performItemClick(null, 0, 0);
		// Positions 0 and 2 stand for bits 1 and 4; clicking the first child of the last row's
		// view applies them, and the filter's type becomes 1 plus 4, which is 5.
		options.performItemClick(null, 2, 2);
		((ViewGroup) options.getAdapter().getView(options.getAdapter().getCount() - 1, null, options)).getChildAt(0).performClick();
		assertEquals(Integer.valueOf(5), filter.getType());
		// Only one partner matches both filter bits.
		waitFor(() -> items(list) == 1);
		list.performItemClick(null, 1, 1);
		// A partner row opens PartnerDetailActivity rather than the coach detail screen.
		assertEquals(PartnerDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		refreshFailsAndEnds(list);
	}

	@Test
	public void searchOpensTheCoach() throws Exception {
		// Searching returns one match, which opens coach 1001; a query with no match shows the
		// empty view instead of the list.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		type(search, R.id.et_search, "李");
		click(search, R.id.tv_search);
		final ListView list = (ListView) search.findViewById(R.id.lv_search);
		waitFor(() -> items(list) == 1);
		list.performItemClick(null, 1, 1);
		assertEquals(1001, shadowOf(search).getNextStartedActivity().getIntExtra("COACH_ID", 0));
		type(search, R.id.et_search, "没有这人");
		click(search, R.id.tv_search);
		waitFor(() -> search.findViewById(R.id.tv_search_empty).isShown());
	}

	@Test
	public void detailOrdersWhenLoggedIn() throws Exception {
		Context app = AppContext.getInstance();
		// The detail screen loads by COACH_ID; the name text is polled because it is filled in
		// from the server reply.
		CoachDetailActivity detail = start(CoachDetailActivity.class,
				new Intent(app, CoachDetailActivity.class).putExtra("COACH_ID", 1002));
		waitFor(() -> "王芳".equals(((TextView) detail.findViewById(R.id.tv_coach_detail_name)).getText().toString()));
		// Logged out, ordering leads to login; after logInAs the same button opens the order
		// screen with the coach's name in the intent.
		click(detail, R.id.btn_coach_detail_order);
		waitForStarted(detail, LoginActivity.class);

		logInAs("13800000101");
		click(detail, R.id.btn_coach_detail_order);
		Intent order = waitForStarted(detail, OrderCoachActivity.class);
		assertEquals("王芳", order.getStringExtra("coach_name"));

		// The partner detail screen sets its own title and reuses the coach detail layout's name
		// view and order button.
		PartnerDetailActivity partner = start(PartnerDetailActivity.class,
				new Intent(app, PartnerDetailActivity.class).putExtra("COACH_ID", 1001));
		assertEquals("陪练详情", ((TextView) partner.findViewById(R.id.coach_detail_base_tv_center)).getText());
		waitFor(() -> "李强".equals(((TextView) partner.findViewById(R.id.tv_coach_detail_name)).getText().toString()));
		click(partner, R.id.btn_coach_detail_order);
		waitForStarted(partner, OrderPartnerActivity.class);
	}

	@Test
	public void minePageShowsTheUser() throws Exception {
		MineLeDongActivity mine = Robolectric.buildActivity(MineLeDongActivity.class).setup().get();
		// Logged out, the page shows a placeholder name and hides the member number; the
		// appointment entry leads to login.
		assertEquals("未登录", ((TextView) mine.findViewById(R.id.mld_tv_name)).getText());
		assertFalse(mine.findViewById(R.id.mld_tv_vipNum).isShown());
		click(mine, R.id.mld_layout_appointment);
		waitForStarted(mine, LoginActivity.class);

		logInAs("13800000102");
		// A new activity is built after logging in so it reads the now-filled userInfo.
		mine = Robolectric.buildActivity(MineLeDongActivity.class).setup().get();
		// The shown name masks the middle four digits of the phone number, and the member number
		// ends with the user's uid.
		assertEquals("138****0102", ((TextView) mine.findViewById(R.id.mld_tv_name)).getText());
		assertTrue(((TextView) mine.findViewById(R.id.mld_tv_vipNum)).getText().toString()
				.endsWith(AppContext.getInstance().userInfo.uid));
	}
}
