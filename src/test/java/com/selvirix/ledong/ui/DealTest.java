/*
 * Covers coach orders with coupons, the pay result per deal type and the appointment list with
 * cancel and confirm. orderWithCoupon and submit go through the order screen, the coupon picker
 * and the deal dialog, returning the deal id that the dialog keeps in a static field, which the
 * tests then look up on the test server. Several statics steer behaviour across tests:
 * DealApi.fromWhere sets the deal's tag, CreateDealDialog's type and PayMethodUtil.share_info
 * decide what the pay result shows, and each test sets or resets the ones it reads. Results
 * between activities are delivered by hand with receiveResult.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.dialog.CreateDealDialog;
import com.selvirix.ledong.frgt.mineledong.mineorder.AppointListFragment;
import com.selvirix.ledong.ui.common.CouponActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.ui.findcoach.OrderCoachActivity;
import com.selvirix.ledong.ui.findpartner.OrderPartnerActivity;
import com.selvirix.ledong.ui.mineledong.appointment.AddNewRemarkActivity;
import com.selvirix.ledong.ui.mineledong.appointment.AppointListActivity;
import com.selvirix.ledong.ui.mineledong.appointment.CourseDealDetailActivity;
import com.selvirix.ledong.ui.mineledong.appointment.JudgeSuccessActivity;
import com.selvirix.ledong.ui.mineledong.appointment.OrderDetailActivity;
import com.selvirix.ledong.ui.mineledong.appointment.StuPayOrderActivity;
import com.selvirix.ledong.ui.mineledong.appointment.SureCourseActivity;
import com.selvirix.ledong.ui.payresult.H5PayEntryActivity;
import com.selvirix.ledong.ui.payresult.PayFailedActivity;
import com.selvirix.ledong.utils.deal.PayMethodUtil;
import com.selvirix.ledong.views.flowlayout.FlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cn.sharesdk.framework.Platform;

public class DealTest extends AppTest {

	/**
	 * Counts only data rows, taking a list with no adapter yet as empty so it can be polled before
	 * loading.
	 */
	private static int items(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * COACH_ID goes in as an int parsed from the string, while the name and price stay strings.
	 */
	private static Intent orderOf(String coachId, String name, String price) {
		return new Intent(AppContext.getInstance(), OrderCoachActivity.class)
				.putExtra("COACH_ID", Integer.parseInt(coachId)).putExtra("coach_name", name).putExtra("price", price);
	}

	/** Orders coach 1002 (130 yuan) with the first coupon (20 yuan) and returns the new deal's id. */
	private String orderWithCoupon(OrderCoachActivity order) throws Exception {
		// The coupon entry must open the picker in using mode, which the extra check confirms.
		click(order, R.id.tv_order_coupon);
		Intent pick = waitForStarted(order, CouponActivity.class);
		assertTrue(pick.getBooleanExtra("isUsingCoupon", false));
		CouponActivity coupons = start(CouponActivity.class, pick);
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitFor(() -> items(list) == 2);
		// The first coupon row is picked; the picker finishes and returns coupon 3001 in its
		// result.
		list.performItemClick(null, 1, 1);
		assertTrue(coupons.isFinishing());
		assertEquals("3001", shadowOf(coupons).getResultIntent().getStringExtra("coupon_id"));
		// Robolectric does not pass results between activities, so the picker's result intent is
		// handed to the order screen by hand.
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		assertEquals("优惠 20 元", ((TextView) order.findViewById(R.id.tv_order_coupon)).getText());
		return submit(order);
	}

	/**
	 * Returns CreateDealDialog.dealId once the dialog is showing; the field is static, so it holds
	 * the deal created by this submit only if it is read before the next one.
	 */
	private static String submit(OrderCoachActivity order) throws Exception {
		click(order, R.id.btn_order_submit);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CreateDealDialog && ShadowDialog.getLatestDialog().isShowing());
		return CreateDealDialog.dealId;
	}

	@Test
	public void orderACoachWithACouponUnpaid() throws Exception {
		logInAs("13800000301");
		// The order's tag comes from this static, so it is set before the order screen starts.
		DealApi.fromWhere = DealApi.COACH_FROM_SPORT_LIST;
		OrderCoachActivity order = start(OrderCoachActivity.class, orderOf("1002", "王芳", "11500"));
		// The balance text is polled because it arrives from the server; the order only proceeds
		// once it is filled.
		waitFor(() -> "余额：0元".contentEquals(((TextView) order.findViewById(R.id.tv_order_balance)).getText()));
		String dealId = orderWithCoupon(order);
		Map<String, Object> deal = server.deal(dealId);
		// The server stores 9500, which is 2000 below the 11500 passed in, matching the 20-yuan
		// coupon if prices are in fen.
		assertEquals("9500", deal.get("price"));
		assertEquals(DealApi.COACH_FROM_SPORT_LIST, deal.get("tag"));
		assertEquals(CreateDealDialog.DEAL_TYPE_COACH, CreateDealDialog.getDealType());
		// Alipay answers unpaid: the pay result shows the failure
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_alipay).performClick();
		// With no answer set on PayTask, Alipay's result reaches H5PayEntryActivity as code 1 and
		// shows the failure panel.
		Intent result = waitForStarted(order, H5PayEntryActivity.class);
		assertEquals(1, result.getIntExtra("ALIPAY_RESULT_CODE", 0));
		H5PayEntryActivity failed = start(H5PayEntryActivity.class, result);
		assertTrue(failed.findViewById(R.id.ll_pay_fialed).isShown());
		assertFalse(failed.findViewById(R.id.ll_pay_success).isShown());

		// the coupon was used: the next order has one left to choose from
		OrderPartnerActivity partner = start(OrderPartnerActivity.class, orderOf("1001", "李强", "10000")
				.setClass(AppContext.getInstance(), OrderPartnerActivity.class));
		// The partner order screen hides the second radio option the coach screen offers.
		assertFalse(partner.findViewById(R.id.coach_order_rdo_two).isShown());
		click(partner, R.id.tv_order_coupon);
		CouponActivity coupons = start(CouponActivity.class, waitForStarted(partner, CouponActivity.class));
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		// The used coupon is gone from the picker, leaving one of the two.
		waitFor(() -> items(list) == 1);
	}

	@Test
	public void quickOrderChoosesTheSportFirst() throws Exception {
		com.selvirix.ledong.ui.quickorder.SelectOrderTypeActivity quick = Robolectric
				.buildActivity(com.selvirix.ledong.ui.quickorder.SelectOrderTypeActivity.class).setup().get();
		ListView sports = (ListView) ((android.view.ViewGroup) quick.findViewById(R.id.layout_content)).getChildAt(0);
		// The first data row picks a sport, and the order screen opens with that sport's type and
		// name.
		sports.performItemClick(null, 1, 1);
		Intent order = waitForStarted(quick, OrderCoachActivity.class);
		assertEquals("2", order.getStringExtra("triantype"));
		assertEquals("网球", order.getStringExtra("coach_name"));
	}

	@Test
	public void couponsRollBackAPageThatFailed() throws Exception {
		// logged out, the server refuses: the warning shows and page 1 is asked again later
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		// Logged out, the first page is refused and the warning shows; after logging in, the next
		// load fetches page 1 again, since the failed page was rolled back.
		waitFor(() -> coupons.findViewById(R.id.tv_coupon_warnning).isShown());
		logInAs("13800000302");
		coupons.onLoadMore();
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitFor(() -> items(list) == 2);
		assertFalse(coupons.findViewById(R.id.tv_coupon_warnning).isShown());
		// Both coupons fit on one page, so paging is then turned off.
		assertFalse(((me.maxwin.view.XListView) list).isPullLoadEnable());
	}

	@Test
	public void payAnExistingOrderAndCancelAFailedOne() throws Exception {
		logInAs("13800000303");
		// An empty fromWhere leaves the deal without a tag.
		DealApi.fromWhere = "";
		String dealId = orderWithCoupon(start(OrderCoachActivity.class, orderOf("1002", "王芳", "11500")));
		assertNull(server.deal(dealId).get("tag"));
		StuPayOrderActivity pay = start(StuPayOrderActivity.class,
				new Intent(AppContext.getInstance(), StuPayOrderActivity.class).putExtra("dealId", dealId));
		waitFor(() -> pay.findViewById(R.id.btn_deal_pay).isShown());
		// The pay button on the existing order opens the deal dialog as a coach deal.
		click(pay, R.id.btn_deal_pay);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(CreateDealDialog.DEAL_TYPE_COACH, CreateDealDialog.getDealType());

		// Opening the failed-pay screen for this deal makes the server cancel it with state 4.
		start(PayFailedActivity.class, new Intent(pay, PayFailedActivity.class).putExtra("dealId", dealId));
		waitFor(() -> "4".equals(server.deal(dealId).get("deal_state")));
	}

	@Test
	public void payResultPerDealType() throws Exception {
		logInAs("13800000304");
		String dealId = orderWithCoupon(start(OrderCoachActivity.class, orderOf("1002", "王芳", "11500")));
		// Result code 0 marks a paid Alipay result; the same intent is reused for each deal type
		// below.
		Intent paid = new Intent(AppContext.getInstance(), H5PayEntryActivity.class).putExtra("ALIPAY_RESULT_CODE", 0);
		// a coach deal: the success panel and the pay page banner
		H5PayEntryActivity coach = start(H5PayEntryActivity.class, paid);
		assertTrue(coach.findViewById(R.id.ll_pay_success).isShown());
		waitFor(() -> coach.findViewById(R.id.iv_banner).isShown());
		click(coach, R.id.base_btn_right);
		waitForStarted(coach, HomeActivity.class);

		// an SKU deal: its course, the group chat, and the share only when there is share text
		new CreateDealDialog(coach, dealId, CreateDealDialog.DEAL_TYPE_SKU, "羽毛球入门班", "77");
		// Share text is set before the SKU result screen starts, because the invite button shows
		// only when it is present.
		PayMethodUtil.share_info = "邀请好友一起上课";
		// The SKU type set by the dialog built just before decides this screen's panel, course
		// name and group chat id.
		final H5PayEntryActivity sku = start(H5PayEntryActivity.class, paid);
		assertTrue(sku.findViewById(R.id.ll_sku_success).isShown());
		assertEquals("羽毛球入门班", ((TextView) sku.findViewById(R.id.tv_course_name)).getText());
		assertEquals("邀请好友一起上课", ((TextView) sku.findViewById(R.id.tv_share_info)).getText());
		assertTrue(sku.findViewById(R.id.tv_invite).isShown());
		waitFor(() -> sku.findViewById(R.id.tv_group_chat).isShown());
		click(sku, R.id.tv_group_chat);
		assertEquals("group_77", waitForStarted(sku, com.selvirix.ledong.chatui.ExtChatActivity.class).getStringExtra("userId"));
		click(sku, R.id.tv_invite);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.selvirix.ledong.ui.h5.ShareDialog);
		// Platform.SHARED collects what was shared, so its size before the click shows the one new
		// entry.
		int shared = Platform.SHARED.size();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();
		assertEquals(shared + 1, Platform.SHARED.size());
		// The shared link ends with the deal id, tying the invite to this order.
		assertTrue(Platform.SHARED.get(shared).get("webUrl").endsWith("deal_id=" + dealId));
		// With no share text, a new result screen hides the invite button.
		PayMethodUtil.share_info = null;
		assertFalse(start(H5PayEntryActivity.class, paid).findViewById(R.id.tv_invite).isShown());

		// a class card: back to the coach, which reloads
		new CreateDealDialog(coach, dealId, 2, "课卡", null);
		// Deal type 2 makes the result screen finish at once and set the coach detail flag, which
		// is then reset for later tests.
		assertTrue(start(H5PayEntryActivity.class, paid).isFinishing());
		assertTrue(CoachDetailActivity.ALREADY_BOUGHT_CLASSCARD);
		CoachDetailActivity.ALREADY_BOUGHT_CLASSCARD = false;
	}

	@Test
	public void appointmentsCancelAndConfirm() throws Exception {
		logInAs("13800000305");
		// The first order is left unpaid and its dialog dismissed so the next submit's dialog is
		// the one read.
		final String unpaid = orderWithCoupon(start(OrderCoachActivity.class, orderOf("1002", "王芳", "11500")));
		ShadowDialog.getLatestDialog().dismiss();
		final String paid = submit(start(OrderCoachActivity.class, orderOf("1003", "张伟", "13000")));
		// The second deal is marked paid on the server so it moves to the to-confirm state.
		server.payDeal(paid);
		ActivityController<AppointListActivity> listShown = Robolectric.buildActivity(AppointListActivity.class).setup();
		AppointListActivity list = listShown.get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.vp_appoint);
		// tabs: all, to pay (state 2), to confirm (state 1)
		((RadioButton) list.findViewById(R.id.mineord_coach_rb_needpay)).setChecked(true);
		// Checking the to-pay button moves the pager to page 1, whose fragment asks the server for
		// state 2.
		assertEquals(1, pager.getCurrentItem());
		AppointListFragment toPay = (AppointListFragment) list.getSupportFragmentManager().getFragments().get(1);
		assertEquals("2", toPay.getArguments().getString("deal_state"));
		final ListView toPayList = (ListView) toPay.getView().findViewById(R.id.lv_deal);
		// Only the unpaid deal is waiting for payment; its row opens the order detail with its id.
		waitFor(() -> items(toPayList) == 1);
		toPayList.performItemClick(null, 1, 1);
		Intent detailIntent = waitForStarted(list, OrderDetailActivity.class);
		assertEquals(unpaid, detailIntent.getStringExtra("deal_id"));
		final OrderDetailActivity detail = start(OrderDetailActivity.class, detailIntent);
		waitFor(() -> detail.findViewById(R.id.btn_deal_cancel).isShown());
		// Cancelling sets the deal to state 4 on the server.
		click(detail, R.id.btn_deal_cancel);
		waitFor(() -> "4".equals(server.deal(unpaid).get("deal_state")));
		// back on the list: the cancelled order has left the to-pay tab
		listShown.pause().resume();
		// Pausing and resuming the list makes the to-pay tab reload, and with no deals left it
		// shows its empty view.
		waitFor(() -> toPay.getView().findViewById(R.id.tv_deal_empty).isShown());

		// The paid deal shows as waiting for confirmation on the course deal screen.
		final CourseDealDetailActivity course = start(CourseDealDetailActivity.class,
				new Intent(list, CourseDealDetailActivity.class).putExtra("deal_id", paid));
		waitFor(() -> ((TextView) course.findViewById(R.id.tv_deal_state)).getText().toString().equals("待确认"));

		final OrderDetailActivity confirm = start(OrderDetailActivity.class,
				new Intent(list, OrderDetailActivity.class).putExtra("deal_id", paid));
		waitFor(() -> confirm.findViewById(R.id.btn_deal_confirm).isShown());
		click(confirm, R.id.btn_deal_confirm);
		final SureCourseActivity sure = start(SureCourseActivity.class, waitForStarted(confirm, SureCourseActivity.class));
		final FlowLayout marks = (FlowLayout) sure.findViewById(R.id.sure_cour_flayout_judge);
		// The remarks layout holds five entries; the fifth opens the add-remark screen, whose
		// result is handed back by hand and replaces that entry's text.
		waitFor(() -> marks.getChildCount() == 5);
		marks.getChildAt(4).performClick();
		Intent add = waitForStarted(sure, AddNewRemarkActivity.class);
		AddNewRemarkActivity remark = start(AddNewRemarkActivity.class, add);
		type(remark, R.id.et_new_remark, "细心");
		click(remark, R.id.btn_remark_ok);
		shadowOf(sure).receiveResult(add, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		assertEquals("细心", ((TextView) marks.getChildAt(4)).getText());
		// A remark, five stars and a text review are all given before the confirmation is sent.
		marks.getChildAt(0).performClick();
		((android.widget.RatingBar) sure.findViewById(R.id.sure_cour_rb_judge_star)).setRating(5);
		type(sure, R.id.sure_cour_et_detail_judge, "很耐心");
		click(sure, R.id.sure_cour_btn_ok);
		waitForStarted(sure, JudgeSuccessActivity.class);
		// Confirming moves the paid deal to state 3 on the server.
		assertEquals("3", server.deal(paid).get("deal_state"));
	}
}
