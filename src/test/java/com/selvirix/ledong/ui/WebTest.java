/*
 * Tests H5Activity's web page handling through Robolectric shadows. Each page is opened with a url
 * extra, and the tests imitate the page by calling the WebViewClient and WebChromeClient that the
 * activity installed: load errors, finished loads, link clicks and file choosers. Results are then
 * read from the next started intent, the last loaded URL or the activity's finishing state. Links
 * in the app's own scheme carry an action query parameter that chooses the target screen and its
 * extras, and follow is the shared path for all of them. Some targets write static fields that
 * outlive a test, so one of them is reset right after its check.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.ui.course.ExcellentCourseActivity;
import com.selvirix.ledong.ui.course.SKUDetailActivity;
import com.selvirix.ledong.ui.course.SPUDetailActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetail2Activity;
import com.selvirix.ledong.ui.findcoach.CoachListActivity;
import com.selvirix.ledong.ui.h5.H5Activity;
import com.selvirix.ledong.ui.h5.H5_Style2_Activity;
import com.selvirix.ledong.ui.h5.ShareDialog;
import com.selvirix.ledong.ui.mineledong.appointment.AppointListActivity;
import com.selvirix.ledong.ui.mineledong.appointment.CourseDealDetailActivity;
import com.selvirix.ledong.ui.mineledong.appointment.StuPayOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Scanner;

public class WebTest extends AppTest {
	/**
	 * Prefix of the app's own link scheme; the query after "?" carries action and that action's
	 * arguments.
	 */
	private static final String LINK = "ledonguser://com.ledong.chulian?";

	private static WebView web(H5Activity activity) {
		// The WebView is taken to be the first child of layout_content.
		return (WebView) ((ViewGroup) activity.findViewById(R.id.layout_content)).getChildAt(0);
	}

	private static H5Activity page(String url) {
		return start(H5Activity.class, new Intent(AppContext.getInstance(), H5Activity.class).putExtra("url", url));
	}

	/** Follows the link as the page would and returns the screen it opened. */
	private static Intent follow(H5Activity activity, String link) {
		WebView web = web(activity);
		// The client's override is called directly instead of loading the link; its return value
		// is ignored, and only the started intent counts.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aFailingPageShowsTheErrorPage() throws Exception {
		H5Activity activity = page("http://api.appserver.example/m/about");
		WebView web = web(activity);
		// A host lookup failure makes the client load the bundled error page in place of the
		// failed address.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
				"http://api.appserver.example/m/about");
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/error.html", url);
		// the page ships with the app
		try (Scanner in = new Scanner(activity.getAssets().open(Uri.parse(url).getLastPathSegment()), "UTF-8")) {
			// The "\\A" delimiter makes the first token the whole stream, so the entire page is
			// searched.
			assertTrue(in.useDelimiter("\\A").next().contains("页面加载失败"));
		}
	}

	@Test
	public void pageTitleBackAndFromSplash() throws Exception {
		H5Activity activity = page("http://api.appserver.example/m/about");
		WebView web = web(activity);
		assertEquals("http://api.appserver.example/m/about", shadowOf(web).getLastLoadedUrl());
		// The header takes its text from the title of the WebView passed to onPageFinished, so a
		// subclass supplies a fixed title.
		WebView titled = new WebView(activity) {
			@Override
			public String getTitle() {
				return "关于初炼";
			}
		};
		shadowOf(web).getWebViewClient().onPageFinished(titled, "http://api.appserver.example/m/about");
		assertEquals("关于初炼", ((TextView) activity.findViewById(R.id.base_tv_center)).getText());
		// While the view can go back, the back button steps back in history; the activity finishes
		// only once it cannot.
		shadowOf(web).setCanGoBack(true);
		click(activity, R.id.base_btn_left);
		assertFalse(activity.isFinishing());
		shadowOf(web).setCanGoBack(false);
		click(activity, R.id.base_btn_left);
		assertTrue(activity.isFinishing());

		H5Activity fromSplash = start(H5Activity.class, new Intent(AppContext.getInstance(), H5Activity.class)
				.putExtra("url", "http://api.appserver.example/m/ad").putExtra("fromSplash", true));
		// When the page was opened from the splash screen, back leads to the login screen and
		// marks it as coming from the splash.
		fromSplash.onBackPressed();
		assertEquals(LoginActivity.class.getName(), shadowOf(fromSplash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(LoginActivity.isFromSplash);

		H5_Style2_Activity style2 = start(H5_Style2_Activity.class, new Intent(AppContext.getInstance(),
				H5_Style2_Activity.class).putExtra("url", "http://api.appserver.example/m/x"));
		// The close control has no id of its own, so it is taken as the last child of the title
		// bar's parent.
		ViewGroup root = (ViewGroup) style2.findViewById(R.id.layout_title).getParent();
		((TextView) root.getChildAt(root.getChildCount() - 1)).performClick();
		assertTrue(style2.isFinishing());
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		H5Activity activity = page("http://api.appserver.example/m/home");
		assertEquals(ExcellentCourseActivity.class.getName(), follow(activity, LINK + "action=class&type=1").getComponent().getClassName());
		// traintype is passed on as the "triantype" extra, the city_id extra comes from the app's
		// current city, and the tag value sets DealApi.fromWhere.
		Intent coach = follow(activity, LINK + "action=coach&traintype=3&tag=m_ad_coach_banner");
		assertEquals(CoachListActivity.class.getName(), coach.getComponent().getClassName());
		assertEquals("3", coach.getStringExtra("triantype"));
		assertEquals("440300", coach.getStringExtra("city_id"));
		assertEquals(DealApi.COACH_FROM_LIAN_BANNER, DealApi.fromWhere);
		assertEquals(HomeActivity.class.getName(), follow(activity, LINK + "action=usercenter").getComponent().getClassName());
		assertEquals(4, HomeActivity.startIdx);
		// startIdx is static; it is reset so later tests do not start HomeActivity on tab 4.
		HomeActivity.startIdx = -1;
		assertEquals("2001", follow(activity, LINK + "action=classinfo&classid=2001").getStringExtra("sku_id"));
		// An empty tag is accepted, and coachid becomes an int extra: "1003" gives 1003.
		Intent coachInfo = follow(activity, LINK + "action=coachinfo&tag=&coachid=1003");
		assertEquals(CoachDetail2Activity.class.getName(), coachInfo.getComponent().getClassName());
		assertEquals(1003, coachInfo.getIntExtra("COACH_ID", 0));
		Intent deals = follow(activity, LINK + "action=deallist&type=1");
		assertEquals(AppointListActivity.class.getName(), deals.getComponent().getClassName());
		// deallist with type=1 opens the appointment list with skipType 21.
		assertEquals(21, deals.getIntExtra("skipType", 0));
		Intent courseDeal = follow(activity, LINK + "action=dealinfo&type=2&id=77");
		assertEquals(CourseDealDetailActivity.class.getName(), courseDeal.getComponent().getClassName());
		assertEquals("77", courseDeal.getStringExtra("deal_id"));
		assertEquals("88", follow(activity, LINK + "action=pay&dealid=88").getStringExtra("dealId"));
		Intent login = follow(activity, LINK + "action=login&callback_url=http%3A%2F%2Fx%2F%3Fname%3DO'Brien");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// logged in, the page goes to the callback address, handed over as a whole string
		shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, null);
		// The encoded callback is placed inside a double-quoted JavaScript string and decoded by
		// the page, so the single quote in O'Brien needs no escaping and the whole address arrives
		// intact.
		assertEquals("javascript:location.href=decodeURIComponent(\"http%3A%2F%2Fx%2F%3Fname%3DO'Brien\")",
				shadowOf(web(activity)).getLastLoadedUrl());
		assertEquals(SKUDetailActivity.class.getName(), follow(activity, LINK + "action=traininfo&trainid=2002").getComponent().getClassName());
		assertEquals(SPUDetailActivity.class.getName(), follow(activity, LINK + "action=spuinfo&spu_id=2003").getComponent().getClassName());
		Intent coachPay = follow(activity, LINK + "action=coachpay&deal_id=99");
		assertEquals(StuPayOrderActivity.class.getName(), coachPay.getComponent().getClassName());
		assertEquals("99", coachPay.getStringExtra("dealId"));
		// A tel: link is turned into a dial intent rather than loaded in the page.
		assertEquals(Intent.ACTION_DIAL, follow(activity, "tel:075512345678").getAction());
		// share needs a login
		assertEquals(LoginActivity.class.getName(), follow(activity, LINK + "action=share&title=t&url=u&img=i").getComponent().getClassName());
		follow(activity, LINK + "action=reload");
		// reload starts no screen, while closeview finishes the activity, checked below.
		follow(activity, LINK + "action=closeview");
		assertTrue(activity.isFinishing());
		// a ledonguser intent
		H5Activity opened = start(H5Activity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse(LINK + "action=coachinfo&coach_id=1004"), AppContext.getInstance(), H5Activity.class));
		// This path also accepts coach_id in place of coachid, giving COACH_ID 1004.
		assertEquals(1004, shadowOf(opened).getNextStartedActivity().getIntExtra("COACH_ID", 0));
	}

	@Test
	public void callbacksCookiesAndSharing() throws Exception {
		// Logging in first keeps the share action from being redirected to the login screen.
		logInAs("13800000501");
		H5Activity activity = page("http://api.appserver.example/m/home");
		WebView web = web(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, LINK + "action=wxshare&callback=app.done&title=t&url=http://x");
		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		share.findViewById(R.id.tv_share_moments).performClick();
		// The callback does not run when the share target is clicked; it runs on the next finished
		// page load, with an object argument.
		client.onPageFinished(web, "http://api.appserver.example/m/home");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:app.done({"));
		// the server's cookies go into the page
		assertTrue(CookieManager.getInstance().getCookie("http://api.appserver.example").contains("uid="));
		// a callback that is no function name is not run
		client.shouldOverrideUrlLoading(web, LINK + "action=wxshare&callback=alert(1)&title=t&url=http://x");
		// A new finished load gives the second, rejected callback a chance to run, so the check
		// below proves it was skipped.
		client.onPageFinished(web, "http://api.appserver.example/m/home2");
		assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript:alert"));
	}

	@Test
	public void pagesChooseFilesFromTheAlbum() throws Exception {
		H5Activity activity = page("http://api.appserver.example/m/upload");
		WebView web = web(activity);
		// A one-element holder lets the lambda store the chosen Uris, since a lambda cannot assign
		// a local variable.
		final Uri[][] chosen = new Uri[1][];
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value, null);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/1");
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo));
		// The picked Uri is handed back to the page's callback as a one-element array.
		assertEquals(photo, chosen[0][0]);
	}
}
