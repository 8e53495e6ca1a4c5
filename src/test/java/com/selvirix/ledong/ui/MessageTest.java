/*
 * Robolectric tests of message delivery: polling that turns unread server messages into
 * notifications, the jump codes that map a message to the screen it opens, and the group chat with
 * the home's badge. createDeal places a coach order through the deal API, waits for the reply and
 * extracts its deal_id. Each order gives the logged-in user one unread message, which the polling
 * and message-centre steps then read back. Each test logs in with its own account so unread counts
 * from one test do not reach another.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.message.MessageApi;
import com.selvirix.ledong.chatui.ExtChatActivity;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.entity.message.EntityNotifications;
import com.selvirix.ledong.service.PollingService;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.ui.h5.H5Activity;
import com.selvirix.ledong.ui.mineledong.appointment.AppointListActivity;
import com.selvirix.ledong.ui.mineledong.appointment.OrderDetailActivity;
import com.selvirix.ledong.ui.training.CourseDetailActivity;
import com.selvirix.ledong.utils.message.MessageJumpUtils;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MessageTest extends AppTest {

	/**
	 * The callback writes into a one-slot array because the anonymous class can only capture a
	 * final reference; the method then blocks by polling until the slot is filled.
	 */
	private static String createDeal() throws Exception {
		final String[] response = new String[1];
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("coach_id", "1001");
		new com.selvirix.ledong.api.deal.DealApi().createCoachDeal(params, null, new BaseCallback() {
			@Override
			public void onSuccess(String result) {
				response[0] = result;
			}
		});
		waitFor(() -> response[0] != null);
		// The greedy pattern keeps only the digits of the quoted deal_id, e.g. a body holding
		// "deal_id":"57" gives "57"; a body without the field comes back unchanged.
		return response[0].replaceAll(".*\"deal_id\":\"(\\d+)\".*", "$1");
	}

	@Test
	public void pollingPostsOneNotificationPerMessage() throws Exception {
		logInAs("13800000601");
		// Two orders give two distinct ids; a set makes the check independent of the order
		// notifications are posted.
		Set<String> dealIds = new HashSet<String>(Arrays.asList(createDeal(), createDeal()));
		NotificationManager manager = (NotificationManager) AppContext.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications posted earlier are counted and skipped, so only this run's are checked.
		int before = shadowOf(manager).size();
		ServiceController<PollingService> service = Robolectric.buildService(PollingService.class).create();
		// One start command runs one poll.
		service.startCommand(0, 1);
		waitFor(() -> shadowOf(manager).size() == before + 2);
		// each notification opens its own order
		Set<String> opened = new HashSet<String>();
		// The two newest entries follow the earlier ones in posting order.
		for (Notification notification : shadowOf(manager).getAllNotifications().subList(before, before + 2)) {
			// The saved intent of the pending intent is what a tap would start.
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(OrderDetailActivity.class.getName(), tap.getComponent().getClassName());
			opened.add(tap.getStringExtra("deal_id"));
		}
		assertEquals(dealIds, opened);
		// a message is pushed once; the next start finds none
		service.startCommand(0, 2);
		// The sleep and a trivially true wait give the second poll time to post anything before
		// the count is checked.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(before + 2, shadowOf(manager).size());

		// the message centre reads and marks one of them
		final String[] centre = new String[1];
		Controller.getInstant().getCenterMessage("1", "10", new BaseCallback() {
			@Override
			public void onSuccess(String response) {
				centre[0] = response;
			}
		});
		waitFor(() -> centre[0] != null);
		// The greedy prefix swallows earlier matches, so the last msg_id in the reply is taken.
		String msgId = centre[0].replaceAll(".*\"msg_id\":\"(\\d+)\".*", "$1");
		Controller.getInstant().setMessageRead(msgId, null);
		// Two orders made two unread messages; marking one read leaves 1.
		waitFor(() -> server.unreadMessages(AppContext.getInstance().userInfo.uid) == 1);
	}

	@Test
	public void eachJumpCodeOpensItsScreen() {
		Context context = AppContext.getInstance();
		EntityNotifications msg = new EntityNotifications();
		// The same target value is used for every jump code below.
		msg.skip_value = "5";
		// Each row pairs a jump code with the activity its intent must name; the notification
		// centre and partner homepage codes both resolve to the home.
		Object[][] jumps = { { MessageApi.SKIP_H5, H5Activity.class }, { MessageApi.SKIP_ORDER_DETAIL, OrderDetailActivity.class },
				{ MessageApi.SKIP_COACH_APPOINT_LIST, AppointListActivity.class },
				{ MessageApi.SKIP_COURSE_APPOINT_LIST, AppointListActivity.class },
				{ MessageApi.SKIP_COACH_DETAIL, CoachDetailActivity.class }, { MessageApi.SKIP_COURSE_DETAIL, CourseDetailActivity.class },
				{ MessageApi.SKIP_NOTIFICATION_CENTER, HomeActivity.class }, { MessageApi.SKIP_PARTNER_HOMEPAGE, HomeActivity.class } };
		for (Object[] jump : jumps) {
			msg.skip_type = (Integer) jump[0];
			Intent intent = MessageJumpUtils.initIntent(context, msg, false);
			assertEquals(((Class<?>) jump[1]).getName(), intent.getComponent().getClassName());
		}
		// a home tab's message reaches the running home, which opens that tab
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		int[][] tabs = { { MessageApi.SKIP_COACH_HOMEPAGE, R.id.coach_frg_coach },
				{ MessageApi.SKIP_PARTNER_HOMEPAGE, R.id.coach_frg_partner }, { MessageApi.SKIP_COURSE_LIST, R.id.coach_frg_training } };
		for (int[] tab : tabs) {
			msg.skip_type = tab[0];
			Intent intent = MessageJumpUtils.initIntent(context, msg, false);
			// Both flags must be set so the running home is reused and receives the intent instead
			// of a second home being stacked.
			int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
			assertEquals(reuse, intent.getFlags() & reuse);
			// The intent is handed to the running home directly, which then selects the tab button
			// for that code.
			home.newIntent(intent);
			assertTrue(home.get().findViewById(tab[1]).isSelected());
		}
	}

	@Test
	public void groupChatAndTheHomeBadge() throws Exception {
		logInAs("13800000602");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ActivityController<ExtChatActivity> chatController = Robolectric.buildActivity(ExtChatActivity.class,
				new Intent(home, ExtChatActivity.class).putExtra("chatType", 2).putExtra("userId", "group_9")).setup();
		ExtChatActivity chat = chatController.get();
		// Creating the chat registers it as the static open instance.
		assertEquals(chat, ExtChatActivity.activityInstance);
		type(chat, R.id.et_chat_message, "大家好");
		click(chat, R.id.btn_chat_send);
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		// The first row shows the sender's masked account followed by the text.
		assertEquals("138****0602：大家好", messages.getAdapter().getItem(0));
		// The sent message is stored in the conversation keyed by the group id.
		assertEquals(1, EMChatManager.getInstance().getConversation("group_9").getAllMessages().size());
		// while the chat is open a new message lights nothing; once it is closed, the home's badge
		final View mineIcon = home.findViewById(R.id.coach_frg_mine_iv);
		// While the chat is registered as open, the new-message broadcast leaves the badge off.
		home.sendBroadcast(new Intent("chatui.new.message"));
		waitFor(() -> true);
		assertFalse(HomeTest.badged(mineIcon));
		// Destroying the chat before the second broadcast is what lets the home light the badge.
		chatController.pause().stop().destroy();
		home.sendBroadcast(new Intent("chatui.new.message"));
		waitFor(() -> HomeTest.badged(mineIcon));
	}
}
