/*
 * Covers the course tab, course detail and sign-up, and the payment results for Alipay and WeChat
 * against the test server. The pay SDK classes used here expose test hooks: PayTask.answerNextWith
 * sets the next Alipay result code, and WXAPIFactory records sent requests in SENT and reads an
 * installed flag. Statics such as these, the default time zone and HomeActivity.startIdx outlive a
 * single test, so the tests either set them before use or put them back afterwards. Sign-up
 * dialogs are reached through ShadowDialog.getLatestDialog and their views are clicked directly.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.chatui.ExtChatActivity;
import com.selvirix.ledong.frgt.CourseFragment;
import com.selvirix.ledong.ui.course.ExcellentCourseActivity;
import com.selvirix.ledong.ui.course.SKUDetailActivity;
import com.selvirix.ledong.ui.course.SPUDetailActivity;
import com.selvirix.ledong.ui.findcoach.CoachActivityUseFragmentOld;
import com.selvirix.ledong.ui.mineledong.appointment.AppointListActivity;
import com.selvirix.ledong.ui.mineledong.appointment.StuPayOrderActivity;
import com.selvirix.ledong.ui.payresult.H5PayEntryActivity;
import com.selvirix.ledong.ui.payresult.PayFailedActivity;
import com.selvirix.ledong.ui.payresult.PaySuccessActivity;
import com.selvirix.ledong.ui.training.CourseDetailActivity;
import com.selvirix.ledong.ui.training.TrainDetailActivity;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.HttpTools;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class CourseTest extends AppTest {

	/**
	 * Counts data rows only; unlike the other test classes this one assumes the adapter is already
	 * set.
	 */
	private static int items(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Opens a filter's popup and clicks the given row, passing the position as the id too.
	 */
	private static void choose(View filter, int position) {
		filter.performClick();
		((ListView) shadowOf(AppContext.getInstance()).getLatestPopupWindow().getContentView())
				.performItemClick(null, position, position);
	}

	@Test
	public void courseTabFiltersAndOpensCourses() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.coach_frg_training);
		// Keeps the view of the last CourseFragment among the manager's fragments; if none is
		// attached, tab stays null and the findViewById below throws.
		View tab = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			tab = f instanceof CourseFragment ? f.getView() : tab;
		}
		final ListView list = (ListView) tab.findViewById(R.id.lv_training);
		// The course tab loads five entries and cannot load a further page.
		waitFor(() -> items(list) == 5);
		assertFalse(((me.maxwin.view.XListView) list).isPullLoadEnable());
		refreshFailsAndEnds(list);
		// a single course opens its detail, a series its series detail
		list.getAdapter().getView(1, null, list).performClick();
		// Views are built from the adapter and clicked because the row's own click handler decides
		// between the single-course and series screens.
		assertEquals(CourseDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		list.getAdapter().getView(2, null, list).performClick();
		Intent series = shadowOf(home).getNextStartedActivity();
		assertEquals(TrainDetailActivity.class.getName(), series.getComponent().getClassName());
		assertEquals("2002", series.getStringExtra("train_id"));
		// series only, then children only: none, and the server's tip shows
		choose(tab.findViewById(R.id.layout_kind), 2);
		// The kind filter at position 2 leaves the two series.
		waitFor(() -> items(list) == 2);
		choose(tab.findViewById(R.id.layout_people), 3);
		final TextView tip = (TextView) tab.findViewById(R.id.tv_no_coach_tip);
		// Adding the people filter at position 3 leaves nothing, and the tip view shows the
		// server's message instead of the list.
		waitFor(tip::isShown);
		assertEquals("没有找到相关课程", tip.getText().toString());
		choose(tab.findViewById(R.id.layout_people), 0);
		// Clearing the people filter brings the list back with the two series still filtered by
		// kind.
		waitFor(() -> list.isShown() && items(list) == 2);
	}

	@Test
	public void olderHomesCourseTabOpensCourses() throws Exception {
		// The older home activity adds the course fragment under the TRAINING tag, so the test
		// waits for that tag before reading its list.
		CoachActivityUseFragmentOld home = Robolectric.buildActivity(CoachActivityUseFragmentOld.class).setup().get();
		click(home, R.id.coach_frg_training);
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("TRAINING") != null);
		final ListView list = (ListView) home.getSupportFragmentManager().findFragmentByTag("TRAINING").getView()
				.findViewById(R.id.lv_training);
		waitFor(() -> items(list) == 5);
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(CourseDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private CourseDetailActivity detail(String trainId) throws Exception {
		// The default zone is fixed before the screen formats its times, so the weekday and time
		// texts in the callers do not depend on the machine running the tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		final CourseDetailActivity detail = start(CourseDetailActivity.class,
				new Intent(AppContext.getInstance(), CourseDetailActivity.class).putExtra("train_id", trainId));
		// A non-empty sign-up state shows that the server reply has been shown.
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_signup_state)).getText().length() > 0);
		return detail;
	}

	@Test
	public void courseDetailSignUpUnpaid() throws Exception {
		CourseDetailActivity detail = detail("2001");
		assertEquals("199", ((TextView) detail.findViewById(R.id.tv_price)).getText());
		assertEquals("已报名7/10", ((TextView) detail.findViewById(R.id.tv_signup_state)).getText());
		assertEquals("周五", ((TextView) detail.findViewById(R.id.tv_weekday)).getText());
		assertEquals("2027.01.01  08:00-10:00", ((TextView) detail.findViewById(R.id.tv_train_time)).getText());
		assertEquals("成年人（18岁以上）", ((TextView) detail.findViewById(R.id.tv_trainee_type)).getText());
		TextView desc = (TextView) detail.findViewById(R.id.tv_course_desc);
		// Clicking the description expands it, which this screen does by raising the line limit to
		// 100.
		desc.performClick();
		assertEquals(100, desc.getMaxLines());
		// Logged out, sign-up leads to login; logged in, it opens the dialog with the user's phone
		// number filled in.
		click(detail, R.id.tv_signup_rightnow);
		waitForStarted(detail, LoginActivity.class);

		logInAs("13800000401");
		click(detail, R.id.tv_signup_rightnow);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText phone = (EditText) dialog.findViewById(R.id.coach_tv_phone);
		assertEquals("13800000401", phone.getText().toString());
		assertEquals("￥199", ((TextView) dialog.findViewById(R.id.create_deal_tv_price)).getText());
		// An empty phone number is refused at once; a filled one with no payment method chosen is
		// then sent and answered with the choose-a-method toast.
		phone.setText("");
		dialog.findViewById(R.id.btn_pay).performClick();
		assertEquals("您的手机号不能为空", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000401");
		dialog.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> ShadowToast.showedToast("请选择支付方式"));
		((CheckBox) dialog.findViewById(R.id.isAliPay)).setChecked(true);
		dialog.findViewById(R.id.btn_pay).performClick();
		// With Alipay checked and no answer set on PayTask, the flow ends at PayFailedActivity,
		// whose intent carries the new deal id.
		Intent failed = waitForStarted(detail, PayFailedActivity.class);
		final String dealId = failed.getStringExtra("dealId");
		// the order keeps the phone given for it
		assertEquals("13900000401", server.deal(dealId).get("tel"));
		// Starting the failed-pay screen for the deal makes the server mark it state 4.
		start(PayFailedActivity.class, failed);
		waitFor(() -> "4".equals(server.deal(dealId).get("deal_state")));

		((CheckBox) dialog.findViewById(R.id.isWXPay)).setChecked(true);
		// Checking WeChat unchecks Alipay, so the two payment choices never stay on together.
		assertFalse(((CheckBox) dialog.findViewById(R.id.isAliPay)).isChecked());
		// The count of sent requests is taken first so the wait can detect the one new request and
		// read it by index.
		int sent = WXAPIFactory.SENT.size();
		dialog.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> WXAPIFactory.SENT.size() == sent + 1);
		assertTrue(((PayReq) WXAPIFactory.SENT.get(sent)).prepayId.startsWith("prepay"));
	}

	@Test
	public void alipayStatusCodes() throws Exception {
		logInAs("13800000402");
		CourseDetailActivity detail = detail("2001");
		click(detail, R.id.tv_signup_rightnow);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.isAliPay)).setChecked(true);
		// Result code 9000 leads to the success screen, whose training entry opens the appointment
		// list.
		PayTask.answerNextWith("9000");
		dialog.findViewById(R.id.btn_pay).performClick();
		PaySuccessActivity success = start(PaySuccessActivity.class, waitForStarted(detail, PaySuccessActivity.class));
		assertTrue(success.findViewById(R.id.ll_pay_success).isShown());
		click(success, R.id.tv_my_training);
		assertNotNull(waitForStarted(success, AppointListActivity.class));
		// Code 8000 keeps the user on the dialog with the result-pending toast.
		PayTask.answerNextWith("8000");
		dialog.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> ShadowToast.showedToast("支付结果确认中"));
		// the session has ended on the server: the sign-up stops with its message
		HttpTools.getInstance().getCookieStore().clear();
		// With the cookies gone the server refuses the request; the app shows its log-in message
		// and lowers the static login flag.
		dialog.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> ShadowToast.showedToast("请先登录"));
		assertFalse(Constant.ISLOGIN);
	}

	@Test
	public void payACourseOrderLater() throws Exception {
		logInAs("13800000403");
		CourseDetailActivity detail = detail("2001");
		click(detail, R.id.tv_signup_rightnow);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.isAliPay)).setChecked(true);
		dialog.findViewById(R.id.btn_pay).performClick();
		String dealId = waitForStarted(detail, PayFailedActivity.class).getStringExtra("dealId");
		// The pay-order screen takes the unpaid deal id and pays it from its own payment dialog.
		StuPayOrderActivity pay = start(StuPayOrderActivity.class,
				new Intent(detail, StuPayOrderActivity.class).putExtra("dealId", dealId));
		waitFor(() -> pay.findViewById(R.id.btn_deal_pay).isShown());
		// with WeChat installed, its pay request is sent
		click(pay, R.id.btn_deal_pay);
		int sent = WXAPIFactory.SENT.size();
		// The installed flag is raised only around this click and lowered straight after, so later
		// tests still see WeChat as missing.
		WXAPIFactory.installed = true;
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_wx).performClick();
		WXAPIFactory.installed = false;
		waitFor(() -> WXAPIFactory.SENT.size() == sent + 1);
		// The test server names the prepay id after the deal, so the request is tied to this
		// order.
		assertEquals("prepay" + dealId, ((PayReq) WXAPIFactory.SENT.get(sent)).prepayId);
		// paid with Alipay: the course's group chat opens from the result
		click(pay, R.id.btn_deal_pay);
		PayTask.answerNextWith("9000");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_alipay).performClick();
		// The Alipay result screen offers the group chat for the course, whose chat id is built
		// from the course id 2001.
		H5PayEntryActivity result = start(H5PayEntryActivity.class, waitForStarted(pay, H5PayEntryActivity.class));
		waitFor(() -> result.findViewById(R.id.tv_group_chat).isShown());
		click(result, R.id.tv_group_chat);
		assertEquals("group_2001", waitForStarted(result, ExtChatActivity.class).getStringExtra("userId"));
	}

	@Test
	public void fullCourseCannotBeSignedUpFor() throws Exception {
		// Course 2004 is full, so the sign-up control is not clickable; the dialog built directly
		// still has its pay button.
		CourseDetailActivity detail = detail("2004");
		assertEquals("已报名10/10", ((TextView) detail.findViewById(R.id.tv_signup_state)).getText());
		assertFalse(detail.findViewById(R.id.tv_signup_rightnow).isClickable());
		new com.selvirix.ledong.dialog.CreateTrailDealDialog(detail).show();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay));
	}

	@Test
	public void courseScreensFromWebLinks() throws Exception {
		// The SKU and SPU screens load by id from their extras, as a web link would pass them.
		final SKUDetailActivity sku = start(SKUDetailActivity.class,
				new Intent(AppContext.getInstance(), SKUDetailActivity.class).putExtra("sku_id", "2002"));
		waitFor(() -> "网球周末班".contentEquals(((TextView) sku.findViewById(R.id.tv_train_name)).getText()));
		final SPUDetailActivity spu = start(SPUDetailActivity.class,
				new Intent(AppContext.getInstance(), SPUDetailActivity.class).putExtra("spu_id", "2003"));
		waitFor(() -> "少儿游泳班".contentEquals(((TextView) spu.findViewById(R.id.tv_train_name)).getText()));
		// The excellent-course screen only redirects to HomeActivity, setting the static start tab
		// to 1.
		ExcellentCourseActivity list = Robolectric.buildActivity(ExcellentCourseActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, HomeActivity.startIdx);
		// The static tab index is put back to -1 so HomeActivity in later tests starts on its
		// usual tab.
		HomeActivity.startIdx = -1;
	}
}
