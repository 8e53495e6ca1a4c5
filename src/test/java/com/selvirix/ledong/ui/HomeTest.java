/*
 * Robolectric tests that drive the home activity through its lifecycle and check what each step
 * produces. They click the bottom tabs and check the pager page, the pages each link starts, the
 * city picker popup, the message badge and the first-visit guide, and they also cover the older
 * home activity. Three helpers find the pager, find a tab fragment's view, and tell whether an
 * icon carries a badge; waiting, clicking, logging in and the network switch are inherited. Tests
 * write static state (HomeActivity.startIdx, GlobalController.mCitiID, MessageApi.isMsgChecked),
 * and some put it back only at their end, so an early failure can leak it.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.frgt.CourseFragment;
import com.selvirix.ledong.frgt.FindCoachFragment;
import com.selvirix.ledong.lib.ui.ShowCaseView;
import com.selvirix.ledong.ui.common.SearchActivity;
import com.selvirix.ledong.ui.findcoach.CoachActivityUseFragmentOld;
import com.selvirix.ledong.ui.findcoach.CoachListActivity;
import com.selvirix.ledong.ui.h5.H5Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	/**
	 * Looked up on each call; its current item is the index of the shown tab, e.g. 2 right after
	 * setup and 1 once the training tab is clicked.
	 */
	private static ViewPager pager(HomeActivity home) {
		return (ViewPager) home.findViewById(R.id.viewpager);
	}

	/** A badge stands over the view: it is wrapped with the badge beside it. */
	static boolean badged(View view) {
		// True only when the parent is a FrameLayout whose child at index 1 is shown; a view
		// without that wrapper fails the first check, so getChildAt is never reached for it.
		return view.getParent() instanceof android.widget.FrameLayout
				&& ((ViewGroup) view.getParent()).getChildAt(1).isShown();
	}

	/**
	 * Matches the exact class among top-level fragments only (a subclass does not count) and
	 * returns that fragment's root view, failing the test when the tab was never opened.
	 */
	static View tab(HomeActivity home, Class<?> cls) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f.getClass() == cls) {
				return f.getView();
			}
		}
		throw new AssertionError(cls + " not shown");
	}

	@Test
	public void tabsLinksAndLeaving() throws Exception {
		// Kept in a final local so the lambda below can poll the first instance even after home is
		// reassigned.
		final HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeActivity home = first;
		// A fresh home opens on page 2 when no start index is set.
		assertEquals(2, pager(home).getCurrentItem());
		click(home, R.id.coach_frg_training);
		assertEquals(1, pager(home).getCurrentItem());
		assertTrue(home.findViewById(R.id.coach_frg_training).isSelected());
		// the lian tab loaded the links: the course tab shows its "apply course" link
		waitFor(() -> first.findViewById(R.id.tv_apply_course).isShown());
		click(home, R.id.tv_apply_course);
		assertEquals("http://api.appserver.example/m/course/apply",
				waitForStarted(home, H5Activity.class).getStringExtra("url"));

		// startIdx acts once: the next home created opens on that page and resets it to -1, as the
		// two asserts after setup show.
		HomeActivity.startIdx = 4;
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		assertEquals(4, pager(home).getCurrentItem());
		assertEquals(-1, HomeActivity.startIdx);

		// newIntent delivers the extra to the running home, and skipType 25 moves its pager to
		// page 1.
		controller.newIntent(new Intent().putExtra("skipType", 25));
		assertEquals(1, pager(home).getCurrentItem());

		// The first back press only shows the exit toast; a second one finishes the activity.
		home.onBackPressed();
		assertEquals(home.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void cityPickerReloadsEachTab() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The coach tab is opened first so its fragment and view exist for tab() to find.
		click(home, R.id.coach_frg_coach);
		View coachTab = tab(home, FindCoachFragment.class);
		TextView city = (TextView) coachTab.findViewById(R.id.base_tv_left_city);
		assertEquals("深圳市", city.getText().toString());
		coachTab.findViewById(R.id.base_layout_city).performClick();
		// The city list is the content view of the popup most recently shown on the application
		// context.
		ListView cities = (ListView) shadowOf(AppContext.getInstance()).getLatestPopupWindow().getContentView();
		// Item 1 is Beijing; picking it sets the global city id to 110100 and relabels this tab's
		// city.
		shadowOf(cities).performItemClick(1);
		assertEquals(110100, GlobalController.mCitiID);
		assertEquals("北京市", city.getText().toString());
		// the training tab shows the new city when it is opened
		click(home, R.id.coach_frg_training);
		View courseTab = tab(home, CourseFragment.class);
		assertEquals("北京市", ((TextView) courseTab.findViewById(R.id.base_tv_left_city)).getText().toString());
		// Puts the default id back for later tests; an earlier failed assert skips this line.
		GlobalController.mCitiID = 440300;
	}

	@Test
	public void coachTabShortcutsAndRecommendations() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.coach_frg_coach);
		final View coachTab = tab(home, FindCoachFragment.class);
		final ListView coaches = (ListView) coachTab.findViewById(R.id.lv_coach);
		// row 0 is the list's refresh header, row 1 the banners, counts and shortcuts
		final View head = coaches.getAdapter().getView(1, null, coaches);
		// The header's count and the list rows fill in asynchronously, and both must reach the 8
		// coaches the server returns.
		waitFor(() -> "8".equals(((TextView) head.findViewById(R.id.tv_coach_num)).getText().toString()));
		// Counts data rows only, by subtracting the header and footer views from the adapter
		// count.
		waitFor(() -> coaches.getAdapter().getCount() - coaches.getHeaderViewsCount() - coaches.getFooterViewsCount() == 8);

		head.findViewById(R.id.tv_order_now).performClick();
		// Ordering while logged out leads to the login screen.
		assertNotNull(waitForStarted(home, LoginActivity.class));
		coachTab.findViewById(R.id.etSearch).performClick();
		assertNotNull(waitForStarted(home, SearchActivity.class));
		((android.view.ViewGroup) head.findViewById(R.id.ll_sports_types)).getChildAt(1).performClick();
		Intent list = waitForStarted(home, CoachListActivity.class);
		assertEquals("2", list.getStringExtra("triantype"));
		// The same list is then refreshed with a failing load through the inherited helper.
		refreshFailsAndEnds(coaches);
	}

	@Test
	public void messageBadgePollingAndFirstVisitGuide() throws Exception {
		// The order and the unread count below both need a logged-in user.
		logInAs("13800000201");
		// an order makes an unread message
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addQueryStringParameter("coach_id", "1001");
		// The response is ignored; the test waits on the server's unread count for this user
		// instead.
		new com.selvirix.ledong.api.deal.DealApi().createCoachDeal(params, null,
				new com.selvirix.ledong.api.BaseCallback() {
					@Override
					public void onSuccess(String response) {
					}
				});
		waitFor(() -> server.unreadMessages(AppContext.getInstance().userInfo.uid) == 1);
		// Clearing this static flag makes the new home check messages again when it starts.
		com.selvirix.ledong.api.message.MessageApi.isMsgChecked = false;
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final View mineIcon = home.findViewById(R.id.coach_frg_mine_iv);
		waitFor(() -> badged(mineIcon));
		// messages are polled while the message setting is on
		android.app.AlarmManager alarms = (android.app.AlarmManager) home.getSystemService(android.content.Context.ALARM_SERVICE);
		// Polling is scheduled through the AlarmManager, so a pending alarm shows it is on.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		android.content.SharedPreferences prefs = home.getSharedPreferences("CONSTANT", 0);
		// Clearing the CONSTANT preferences makes every tab count as never opened, so the partner
		// tab shows its guide.
		prefs.edit().clear().commit();
		click(home, R.id.coach_frg_partner);
		final ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
		// The guide is added as the topmost child of the window's decor view.
		waitFor(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof ShowCaseView);
		ShowCaseView guide = (ShowCaseView) decor.getChildAt(decor.getChildCount() - 1);
		guide.dismiss();
		// Dismissing stores false for the partner flag; the coach flag keeps its default because
		// only the partner tab was opened.
		assertFalse(prefs.getBoolean("prefFirstClickPartner", true));
		assertTrue(prefs.getBoolean("prefFirstClickCoach", true));
	}

	@Test
	public void olderHomeOpensWithoutTheVersionCheck() throws Exception {
		// With the network down the version check gets no answer, yet the coach fragment must
		// still be added.
		networkDown();
		CoachActivityUseFragmentOld old = Robolectric.buildActivity(CoachActivityUseFragmentOld.class).setup().get();
		waitFor(() -> old.getSupportFragmentManager().findFragmentByTag("FIND_COACH") != null);
	}

	@Test
	public void olderHomeShowsTheCoachTabAndCities() throws Exception {
		CoachActivityUseFragmentOld old = Robolectric.buildActivity(CoachActivityUseFragmentOld.class).setup().get();
		waitFor(() -> old.getSupportFragmentManager().findFragmentByTag("FIND_COACH") != null);
		click(old, R.id.base_title_city);
		ListView cities = (ListView) shadowOf(AppContext.getInstance()).getLatestPopupWindow().getContentView();
		// The older home's city popup lists four entries, and position 2 selects id 110100.
		assertEquals(4, cities.getAdapter().getCount());
		cities.performItemClick(null, 2, 2);
		assertEquals(110100, GlobalController.mCitiID);
		GlobalController.mCitiID = 440300;
		// The right title button swaps in the fragment tagged MY_CHULIAN.
		click(old, R.id.coach_frg_right);
		waitFor(() -> old.getSupportFragmentManager().findFragmentByTag("MY_CHULIAN") != null);
	}
}
