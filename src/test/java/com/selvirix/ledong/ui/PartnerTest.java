/*
 * Robolectric tests of the partner-finding screen. They cover its two pages kept in step with the
 * radio tabs, the recommended list with its shortcuts and its empty and error states, the shake
 * page driven by synthetic accelerometer events, and link handling in the partner web page. Pages
 * are child fragments of a host fragment, which find() searches. The shake helpers read the
 * fragment's private currentPage by reflection, since a counted shake shows up as that page moving
 * on by one. Tests change the static city id, and the @After method restores 440300 even when a
 * test fails.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.frgt.partner.PartnerGroupFragment;
import com.selvirix.ledong.frgt.partner.PartnerGroupFragmentH5;
import com.selvirix.ledong.frgt.partner.ShakeFindPartnerFragment;
import com.selvirix.ledong.ui.findpartner.FindPartnerActivity;
import com.selvirix.ledong.ui.findpartner.PartnerDetailActivity;
import com.selvirix.ledong.ui.findpartner.PartnerListActivity;
import com.selvirix.ledong.ui.h5.H5Activity;
import com.selvirix.ledong.ui.findcoach.CoachDetail2Activity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PartnerTest extends AppTest {

	@After
	public void backToShenzhen() {
		GlobalController.mCitiID = 440300;
	}

	/**
	 * Searches one level down, in each top fragment's child manager, and matches subclasses
	 * through isInstance; top-level fragments themselves are never returned.
	 */
	private static <T extends Fragment> T find(FragmentActivity activity, Class<T> cls) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			for (Fragment child : f.getChildFragmentManager().getFragments()) {
				if (cls.isInstance(child)) {
					return cls.cast(child);
				}
			}
		}
		throw new AssertionError(cls + " not shown");
	}

	private static int items(ListView list) {
		// Data rows only, e.g. 5 adapter rows with 2 header views and no footer give 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void tabsAndPagerKeepInStep() throws Exception {
		ActivityController<FindPartnerActivity> controller = Robolectric.buildActivity(FindPartnerActivity.class).setup();
		FindPartnerActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Page 0 belongs to the hot button; checking the previous button moves to page 1, and
		// moving the pager back checks the hot button again.
		assertEquals(0, pager.getCurrentItem());
		((RadioButton) activity.findViewById(R.id.rb_previous)).setChecked(true);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_hot)).isChecked());
		// On page 0 the application's shake-page flag is off.
		assertFalse(AppContext.getInstance().isShakeFrg);
		// a city change, once the first page is in, reaches both pages
		final ListView group = (ListView) find(activity, PartnerGroupFragment.class).getView().findViewById(R.id.lv_recommend_partner);
		// The default city has three partners; picking item 1 (Beijing) reloads the list down to
		// one.
		waitFor(() -> items(group) == 3);
		activity.findViewById(R.id.base_layout_city).performClick();
		((ListView) shadowOf(AppContext.getInstance()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		waitFor(() -> items(group) == 1);
		assertEquals("北京市", ((TextView) activity.findViewById(R.id.base_tv_left_city)).getText());
		// turned, the screen keeps one partner page
		controller.recreate();
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void recommendedPartnersUpToTheSum() throws Exception {
		FindPartnerActivity activity = Robolectric.buildActivity(FindPartnerActivity.class).setup().get();
		PartnerGroupFragment groupFragment = find(activity, PartnerGroupFragment.class);
		final me.maxwin.view.XListView group = (me.maxwin.view.XListView) groupFragment.getView().findViewById(R.id.lv_recommend_partner);
		waitFor(() -> items(group) == 3);
		assertFalse(group.isPullLoadEnable());
		// rows 0 and 1 are the refresh header and the sport shortcuts
		group.performItemClick(null, 2, 2);
		// getNextStartedActivity removes intents in start order, so each check reads the next one.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PartnerDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first partner row passes id 1001 under the COACH_ID key.
		assertEquals(1001, detail.getIntExtra("COACH_ID", 0));
		View sports = group.getAdapter().getView(1, null, group);
		((ViewGroup) sports.findViewById(R.id.ll_sports_types)).getChildAt(0).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(PartnerListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("isPartner", false));
		assertEquals("1", list.getStringExtra("triantype"));

		// a city without partners shows the error layout
		GlobalController.mCitiID = 999;
		groupFragment.onXListRefresh();
		final View error = groupFragment.getView().findViewById(R.id.ll_error_tip);
		waitFor(error::isShown);
		GlobalController.mCitiID = 440300;
		// so does a failed load, which waits for a tap to load again
		networkDown();
		error.performClick();
		waitFor(() -> ShadowToast.showedToast("网络不给力，请稍后再试"));
		networkUp();
		// Runs the main looper for about half a second (25 × 20 ms) to show nothing reloads on its
		// own once the network is back.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The list stays empty until the tip is tapped again.
		assertEquals(0, items(group));
		error.performClick();
		waitFor(() -> !error.isShown() && items(group) == 3);
	}

	@Test
	public void shakingDealsPartnerCards() throws Exception {
		FindPartnerActivity activity = Robolectric.buildActivity(FindPartnerActivity.class).setup().get();
		((RadioButton) activity.findViewById(R.id.rb_previous)).setChecked(true);
		ShakeFindPartnerFragment shake = find(activity, ShakeFindPartnerFragment.class);
		final ViewGroup cards = (ViewGroup) shake.getView().findViewById(R.id.rl_shake_resule);
		// The counted shake moves currentPage from 1 to 2 and starts the request.
		shakePhone(activity, shake);
		// shaking on while it spins, before the answer, asks nothing more
		for (int i = 0; i < 20; i++) {
			// Timestamps continue from 20 so these events follow the counted shake; the page
			// staying at 2 shows none of them asked again.
			sendShake(activity, 20 + i);
		}
		assertEquals(2, page(shake));
		// The answer deals three cards.
		waitFor(() -> cards.getChildCount() == 3);
		// Advancing the main looper's clock by 4 seconds lets any pending card work finish before
		// the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(cards.isShown());
		// the bottom card is the first partner: half stars round up, door-to-door places on one line
		View first = cards.getChildAt(0);
		assertEquals("李强", ((TextView) first.findViewById(R.id.tv_name)).getText());
		assertEquals("男", ((TextView) first.findViewById(R.id.tv_gender)).getText());
		// The price text keeps a trailing space.
		assertEquals("100 ", ((TextView) first.findViewById(R.id.tv_price)).getText());
		assertEquals("科技园   蛇口", ((TextView) first.findViewById(R.id.tv_place)).getText());
		LinearLayout stars = (LinearLayout) first.findViewById(R.id.linear_item_coach_star);
		assertEquals(5, stars.getChildCount());
		// a fixed place when not door-to-door
		assertEquals("福田体育公园   深圳湾", ((TextView) cards.getChildAt(2).findViewById(R.id.tv_place)).getText());
		// "no" on every card, top first, goes back to the shake screen; the next shake asks page 2
		for (int i = 2; i >= 0; i--) {
			Thread.sleep(600); // taps closer than 500 ms are ignored
			cards.getChildAt(i).findViewById(R.id.iv_no_appoint).performClick();
			// A second of looper time lets each dismissed card go before the next tap.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertFalse(cards.isShown());
		assertTrue(shake.getView().findViewById(R.id.rl_begin_shake).isShown());
		// This shake finds nothing, so the tip switches to the "no more" text.
		shakePhone(activity, shake);
		final TextView tip = (TextView) shake.getView().findViewById(R.id.tv_tip);
		waitFor(() -> tip.getText().toString().startsWith("没有更多了"));
		// a filter change starts over at page 1
		shake.getView().findViewById(R.id.layout_sex).performClick();
		((ListView) shadowOf(AppContext.getInstance()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		assertEquals("摇一摇手机", tip.getText().toString());
		shakePhone(activity, shake);
		// With the filter set, the new first page holds two cards.
		waitFor(() -> cards.getChildCount() == 2);
	}

	/** The page the next shake asks for. */
	private static int page(ShakeFindPartnerFragment shake) throws Exception {
		// The field is private, so it is read by reflection; renaming it makes this throw
		// NoSuchFieldException.
		java.lang.reflect.Field page = ShakeFindPartnerFragment.class.getDeclaredField("currentPage");
		page.setAccessible(true);
		return page.getInt(shake);
	}

	/** Shakes the phone (accelerometer events) until the detector has heard one shake. */
	private static void shakePhone(Context context, ShakeFindPartnerFragment shake) throws Exception {
		int before = page(shake);
		// Sends up to 20 events and stops once the page moves, idling the main looper after each
		// so the detector's work runs; if no shake is counted in 20 events the assert fails.
		for (int i = 0; i < 20 && page(shake) == before; i++) {
			sendShake(context, i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(before + 1, page(shake));
	}

	/** One accelerometer event of a shake, the i-th. */
	private static void sendShake(Context context, int i) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager may have no accelerometer, so one is added on first use.
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// Alternating ±30 on every axis, far above gravity's 9.8, reads as a strong shake; the
		// i-th event is stamped i seconds later, so the events stay in time order.
		float x = i % 2 == 0 ? 30f : -30f;
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, x, x }).setTimestamp(System.nanoTime() + i * 1000000000L).build());
	}

	@Test
	public void partnerWebPageAndItsLinks() throws Exception {
		// Added by tag without a container, and committed now so its view exists at once.
		FindPartnerActivity host = Robolectric.buildActivity(FindPartnerActivity.class).setup().get();
		PartnerGroupFragmentH5 fragment = new PartnerGroupFragmentH5();
		host.getSupportFragmentManager().beginTransaction().add(fragment, "h5").commitNow();
		WebView web = (WebView) fragment.getView();
		// The page loads with the current city id appended as a query parameter.
		assertEquals(PartnerGroupFragmentH5.url + "?city_id=440300", shadowOf(web).getLastLoadedUrl());
		// A plain web link is handed to the in-app web activity with the same url.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.appserver.example/m/player/9");
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://api.appserver.example/m/player/9", page.getStringExtra("url"));
		// A custom-scheme link with action coachinfo opens the coach detail, passing coachid as
		// the int COACH_ID.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ledonguser://com.ledong.chulian?action=coachinfo&coachid=1004");
		Intent coach = shadowOf(host).getNextStartedActivity();
		assertEquals(CoachDetail2Activity.class.getName(), coach.getComponent().getClassName());
		assertEquals(1004, coach.getIntExtra("COACH_ID", 0));
	}
}
