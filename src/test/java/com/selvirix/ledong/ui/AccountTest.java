/*
 * Drives the account screens end to end under Robolectric: registration by phone with an SMS code,
 * password login, a restart of the app, password reset, the first-login profile steps and
 * third-party sign-in. Each test types into and clicks real activity views, then uses the
 * inherited waitFor and waitForStarted helpers to wait for the asynchronous replies, reading SMS
 * codes back from the test server. Login state is spread across the static Constant.ISLOGIN flag,
 * the HTTP cookie store and AppContext's userInfo, so the tests set up and check all three.
 * Several tests rely on the register helper creating an account before they log in.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.ui.fondness.FondnessSportsActivity;
import com.selvirix.ledong.ui.login.RegisterQQWXLoginActivity;
import com.selvirix.ledong.ui.mineledong.EditInfoActivity;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.HttpTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountTest extends AppTest {

	/**
	 * Builds a fresh LoginActivity on each call and submits the form, without waiting for the
	 * reply; callers wait for the screen they expect next, so a refused login and a successful one
	 * both go through this one path.
	 */
	private LoginActivity logIn(String tel, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_account, tel);
		type(login, R.id.et_login_pass, password);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		// The registration flow takes three screens; each next activity is started from the intent
		// that waitForStarted returns, because Robolectric does not launch started activities by
		// itself.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_register_phone, "13800000001");
		click(register, R.id.btn_register_next);
		CheckActivity check = start(CheckActivity.class, waitForStarted(register, CheckActivity.class));
		// The code typed in is the one the test server last sent to this number, so the check
		// passes only if the app's request actually reached the server.
		type(check, R.id.check_et_verifycode, server.lastSmsCode("13800000001"));
		click(check, R.id.check_btn_submit);
		PasswordActivity password = start(PasswordActivity.class, waitForStarted(check, PasswordActivity.class));
		type(password, R.id.pad_et_password, "secret1");
		type(password, R.id.pad_et_repassword, "secret1");
		click(password, R.id.pad_btn_confirm);
		// Waiting for LoginActivity shows that the password step completed and sent the user back
		// to log in.
		waitForStarted(password, LoginActivity.class);

		LoginActivity login = logIn("13800000001", "secret1");
		// a new user fills in the basic information first
		waitForStarted(login, SetBasicInfoActivity.class);
		// A successful login must both raise the static flag and fill userInfo with the number
		// just used.
		assertTrue(Constant.ISLOGIN);
		assertEquals("13800000001", AppContext.getInstance().userInfo.tel);

		// Registering the same number a second time must be refused by the server with its
		// duplicate-number message.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.et_register_phone, "13800000001");
		click(again, R.id.btn_register_next);
		waitFor(() -> ShadowToast.showedToast("该手机号已注册"));
	}

	@Test
	public void refusedLoginsShowTheServersMessage() throws Exception {
		// One registered account serves the wrong-password case; an unknown number gives the
		// unknown-user message.
		register("13800000002", "secret2");
		logIn("13800000002", "wrong!");
		waitFor(() -> ShadowToast.showedToast("密码错误"));
		logIn("13900000000", "secret2");
		waitFor(() -> ShadowToast.showedToast("该用户不存在"));
		// A seven-digit number is rejected on the device before any request, which is why the
		// toast is read straight away with no waitFor.
		logIn("1380000", "secret2");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aResentCodeIsAccepted() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_register_phone, "13800000007");
		click(register, R.id.btn_register_next);
		CheckActivity check = start(CheckActivity.class, waitForStarted(register, CheckActivity.class));
		// The first code is kept so the test can tell when the resent one has replaced it.
		String first = server.lastSmsCode("13800000007");
		// the countdown runs out and the code is sent again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Advancing the main looper by 61 seconds lets the countdown finish, so the resend control
		// on the right of the title bar responds again.
		click(check, R.id.base_btn_right_checknum);
		// Waits until the server holds a different code for the number; typing the old one would
		// not prove the resend worked.
		waitFor(() -> !first.equals(server.lastSmsCode("13800000007")));
		type(check, R.id.check_et_verifycode, server.lastSmsCode("13800000007"));
		click(check, R.id.check_btn_submit);
		assertNotNull(waitForStarted(check, PasswordActivity.class));
	}

	/** The app is started again: nothing in memory, the saved uid and sid remain. */
	private static void restart() throws Exception {
		// All three pieces of in-memory login state are cleared so only what was saved on the
		// device survives the simulated restart.
		Constant.ISLOGIN = false;
		HttpTools.getInstance().getCookieStore().clear();
		AppContext.getInstance().resetAppContextData();
		// The splash screen is expected to go to HomeActivity, not to login, which only holds if
		// it restores the session from the saved ids.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForStarted(splash, HomeActivity.class);
	}

	@Test
	public void loginLastsAcrossARestart() throws Exception {
		register("13800000003", "secret3");
		LoginActivity login = logIn("13800000003", "secret3");
		waitForStarted(login, SetBasicInfoActivity.class);
		// After the restart, userInfo can only hold this number if the splash path reloaded it
		// from the server.
		restart();
		assertEquals("13800000003", AppContext.getInstance().userInfo.tel);
	}

	@Test
	public void theOtherLoginScreenEndsWhenTheLocationReportFails() throws Exception {
		register("13800000009", "secret9");
		// LoginNewActivity is the second login screen; it is driven with the same view ids as
		// LoginActivity.
		LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		type(login, R.id.et_login_account, "13800000009");
		type(login, R.id.et_login_pass, "secret9");
		click(login, R.id.btn_login);
		// the login is answered, then the network goes down before the location report
		for (int i = 0; i < 500 && HttpTools.getInstance().getCookieStore().getCookies().isEmpty(); i++) {
			// Polls every 20 ms, up to 500 times (about ten seconds), until a cookie appears; a
			// cookie shows the login reply has arrived, so taking the network down hits only the
			// later location report.
			Thread.sleep(20);
		}
		networkDown();
		waitFor(login::isFinishing);
		// The screen finishes and the user stays logged in even though the location report failed.
		assertTrue(Constant.ISLOGIN);
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		register("13800000004", "oldpass");
		// The reset screen sends its own code, then the new password must work for a fresh login
		// that reaches the basic-info screen.
		FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class).setup().get();
		type(find, R.id.et_find_phone, "13800000004");
		click(find, R.id.tv_find_get_code);
		waitFor(() -> server.lastSmsCode("13800000004") != null && ShadowToast.showedToast("验证码已发送"));
		type(find, R.id.et_find_code, server.lastSmsCode("13800000004"));
		type(find, R.id.et_find_pass, "newpass");
		click(find, R.id.btn_find_submit);
		waitFor(find::isFinishing);
		waitForStarted(logIn("13800000004", "newpass"), SetBasicInfoActivity.class);
	}

	@Test
	public void firstLoginFromTheLauncherEndsOnTheHome() throws Exception {
		register("13800000005", "secret5");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The login activity is built from the intent the splash screen started, so it sees the
		// same extras as when opened from the launcher.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				waitForStarted(splash, LoginActivity.class)).setup();
		type(login.get(), R.id.et_login_account, "13800000005");
		type(login.get(), R.id.et_login_pass, "secret5");
		click(login.get(), R.id.btn_login);
		// A new account goes through basic info and then favourite sports before it reaches home.
		SetBasicInfoActivity info = start(SetBasicInfoActivity.class,
				waitForStarted(login.get(), SetBasicInfoActivity.class));
		type(info, R.id.et_nick_name, "小明");
		click(info, R.id.rb_male);
		click(info, R.id.btn_save);
		FondnessSportsActivity sports = start(FondnessSportsActivity.class,
				waitForStarted(info, FondnessSportsActivity.class));
		assertEquals("小明", AppContext.getInstance().userInfo.name);
		click(sports, R.id.btn_save);
		// Saving with no sport checked is refused on the device with an immediate toast.
		assertEquals("请至少选择一项运动", ShadowToast.getTextOfLatestToast());
		((CheckBox) ((LinearLayout) sports.findViewById(R.id.ll_sports)).getChildAt(0)).setChecked(true);
		// Checking the first row of the sports list is enough for the save to go through and
		// finish the screen.
		click(sports, R.id.btn_save);
		waitFor(sports::isFinishing);
		// back on the login screen, which ends as a returning user's login does
		login.pause().resume();
		// Pausing and resuming the login activity runs its resume logic, which now starts
		// HomeActivity and finishes the login screen.
		assertNotNull(waitForStarted(login.get(), HomeActivity.class));
		assertTrue(login.get().isFinishing());
		// the next login asks for neither
		LoginActivity again = logIn("13800000005", "secret5");
		// The account has filled both steps, so this login finishes the screen straight away
		// without opening either of them.
		waitFor(again::isFinishing);
	}

	@Test
	public void editInfoShowsTheSavedProfile() throws Exception {
		logInAs("13800000008");
		EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		type(edit, R.id.et_nick_name, "小红");
		click(edit, R.id.rb_female);
		type(edit, R.id.et_birthday, "1995");
		type(edit, R.id.et_height, "165");
		type(edit, R.id.et_weight, "50");
		type(edit, R.id.et_signature, "每天跑步");
		click(edit, R.id.btn_save);
		waitFor(edit::isFinishing);
		restart();
		edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		assertTrue(((RadioButton) edit.findViewById(R.id.rb_female)).isChecked());
		type(edit, R.id.et_signature, "周末游泳");
		click(edit, R.id.btn_save);
		waitFor(edit::isFinishing);
		edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		String[] shown = new String[4];
		int[] ids = { R.id.et_nick_name, R.id.et_birthday, R.id.et_height, R.id.et_weight };
		for (int i = 0; i < ids.length; i++) {
			shown[i] = ((EditText) edit.findViewById(ids[i])).getText().toString();
		}
		assertArrayEquals(new String[] { "小红", "1995", "165", "50" }, shown);
		assertEquals("周末游泳", ((EditText) edit.findViewById(R.id.et_signature)).getText().toString());
	}

	@Test
	public void thirdPartySignIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no WeChat installed in the test environment, the WeChat button only shows a toast.
		click(login, R.id.iv_wx);
		assertTrue(ShadowToast.showedToast("请先安装微信"));
		// The QQ button ends in the cancelled-authorization string from resources, read through
		// getString so the test follows the app's text.
		click(login, R.id.iv_qq);
		assertTrue(ShadowToast.showedToast(login.getString(R.string.auth_cancel)));

		// This bundle holds the profile the bind screen receives after a third-party sign-in; the
		// bind screen is started directly with it instead of through the sign-in callback.
		Bundle bundle = new Bundle();
		bundle.putString("nick_name", "QQ用户");
		bundle.putString("from", "app_qq");
		bundle.putString("open_id", "openid-1");
		bundle.putString("access_token", "token-1");
		bundle.putInt("gender", 1);
		bundle.putInt("age", 20);
		RegisterQQWXLoginActivity bind = start(RegisterQQWXLoginActivity.class,
				new Intent(login, RegisterQQWXLoginActivity.class).putExtras(bundle));
		type(bind, R.id.et_third_phone, "13800000006");
		click(bind, R.id.tv_third_get_code);
		waitFor(() -> server.lastSmsCode("13800000006") != null && ShadowToast.showedToast("验证码已发送"));
		type(bind, R.id.et_third_code, server.lastSmsCode("13800000006"));
		click(bind, R.id.btn_third_submit);
		// Binding a phone number with its SMS code finishes at home with the user logged in.
		assertNotNull(waitForStarted(bind, HomeActivity.class));
		assertTrue(Constant.ISLOGIN);
	}
}
