/*
 * Checks a logged-out launch: with an empty saved uid, SplashActivity starts LoginActivity, sets
 * LoginActivity.isFromSplash and finishes. It also leaves GlobalController with the expected city
 * name. The started intent is then opened to confirm the login button shows.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

	@Test
	public void launcherLoggedOutEndsOnLoginScreen() throws Exception {
		SharePreferenceUtils.saveString(AppContext.getInstance(), "uid", "");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitForStarted(splash, LoginActivity.class);
		assertTrue(LoginActivity.isFromSplash);
		assertTrue(splash.isFinishing());
		assertEquals("深圳市", GlobalController.getCityName());
		LoginActivity login = start(LoginActivity.class, next);
		assertTrue(login.findViewById(R.id.btn_login).isShown());
	}
}
