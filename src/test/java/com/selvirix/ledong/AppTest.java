/*
 * Base for Robolectric tests that run the app against a local LedongServer, started once and kept
 * in a static field for every test in the run. Before each test it points the app's requests at
 * that server through a system property, clears login state and cookies, and loads the global
 * config once. The helpers drive the main looper until a condition holds, cut and restore the
 * network by changing that property, catch started activities, and register and log in users
 * through the server's endpoints and the login screen.
 */
package com.selvirix.ledong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirix.ledong.api.common.GlobalConfApi;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.Md5Utils;
import com.lidroid.xutils.HttpUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.server.LedongServer;

/**
 * Base of the app's tests: the stand-in server, running once for all of them, and the app logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static LedongServer server;

	@Before
	public void startLoggedOut() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = LedongServer.start(0);
		}
		System.setProperty(HttpUtils.SERVER_PROPERTY, server.getUrl());
		// Login flags, cookies and app data are reset, so each test starts logged out whatever the
		// previous test did.
		Constant.ISLOGIN = false;
		LoginActivity.isFromSplash = false;
		HttpTools.getInstance().getCookieStore().clear();
		AppContext.getInstance().resetAppContextData();
		// The config is loaded only while the city list is empty, so later tests reuse it.
		if (GlobalController.cities.length == 0) {
			GlobalConfApi.loadGlobalConf(null);
			waitFor(() -> GlobalController.cities.length > 0);
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s), as the app waits for answers. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 20 ms come to about 10 s; idling the main looper runs the callbacks the
		// app posted there.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// One last check, which fails with "timed out" if the condition still does not hold.
		assertTrue("timed out", condition.call());
	}

	/** The network goes down: every request of the app fails to connect, until networkUp. */
	protected static void networkDown() throws IOException {
		int port;
		// The socket is closed at once, so nothing listens on that port and every connection is
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + port);
	}

	protected static void networkUp() {
		System.setProperty(HttpUtils.SERVER_PROPERTY, server.getUrl());
	}

	/** A pull to refresh while the network is down ends, and the list can be pulled again. */
	protected static void refreshFailsAndEnds(ListView list) throws Exception {
		// The list's header is the first child of the view at position 0; clicking it starts a
		// refresh.
		final TextView header = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		networkDown();
		header.performClick();
		// Checked straight after the click, before the main looper is idled.
		assertEquals("正在刷新...", header.getText().toString());
		waitFor(() -> "下拉刷新".equals(header.getText().toString()) && header.getVisibility() == View.VISIBLE);
		networkUp();
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent waitForStarted(final Activity from, final Class<?> cls) throws Exception {
		// A one-element array carries the result out of the lambda.
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			// Started activities of other classes are dropped until one of cls turns up.
			while (next != null && !next.getComponent().getClassName().equals(cls.getName())) {
				next = shadowOf(from).getNextStartedActivity();
			}
			started[0] = next;
			return next != null;
		});
		return started[0];
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/** A new user, registered and logged in through the login screen. */
	protected static void logInAs(String tel) throws Exception {
		// This password must match the one typed below.
		register(tel, "secret");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_account, tel);
		type(login, R.id.et_login_pass, "secret");
		click(login, R.id.btn_login);
		// The login counts as done only once both the flag and the loaded user info are set.
		waitFor(() -> Constant.ISLOGIN && AppContext.getInstance().userInfo != null);
	}

	/** Registers the phone with the password through the server's own endpoints. */
	protected static void register(String tel, String password) throws IOException {
		// The regex takes the digits after "vssid": in the single-line answer; the SMS code comes
		// from the server, and the password is sent as lowercase MD5.
		String vssid = get("/userinfo/sendRegSms?type=register&tel=" + tel).replaceAll(".*\"vssid\":(\\d+).*", "$1");
		get("/userinfo/adduser?tel=" + tel + "&vssid=" + vssid + "&vcode=" + server.lastSmsCode(tel)
				+ "&passwd=" + Md5Utils.MD5(password).toLowerCase());
	}

	private static String get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			// With "\A" as the delimiter, the whole body is one token; an empty body throws
			// NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}
}
