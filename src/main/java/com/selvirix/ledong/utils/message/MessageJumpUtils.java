/*
 * Builds, without starting it, the intent that a tapped message opens, chosen by the message's
 * skip type with skip_value as the page's argument. Coach and course pages also set the shared
 * DealApi.fromWhere to record whether the tap came from the message center or from a push.
 */
package com.selvirix.ledong.utils.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.api.message.MessageApi;
import com.selvirix.ledong.entity.message.EntityNotifications;
import com.selvirix.ledong.ui.HomeActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetailActivity;
import com.selvirix.ledong.ui.h5.H5Activity;
import com.selvirix.ledong.ui.mineledong.appointment.AppointListActivity;
import com.selvirix.ledong.ui.mineledong.appointment.OrderDetailActivity;
import com.selvirix.ledong.ui.training.CourseDetailActivity;

/**
 * 由消息的跳转类型（MessageApi.SKIP_*）决定点击消息后打开的页面
 */
public class MessageJumpUtils {
	/**
	 * @param fromCenter 是否来自消息中心（否则来自推送），决定订单来源的标记
	 */
	public static Intent initIntent(Context context, EntityNotifications msg, boolean fromCenter) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Each case picks the screen and its own extras; the common extras and flags are added
		// after the switch.
		switch (msg.skip_type) {
		case MessageApi.SKIP_H5:
			intent.setClass(context, H5Activity.class);
			bundle.putString("url", msg.skip_value);
			break;
		case MessageApi.SKIP_ORDER_DETAIL:
			intent.setClass(context, OrderDetailActivity.class);
			bundle.putString("deal_id", msg.skip_value);
			break;
		case MessageApi.SKIP_COACH_APPOINT_LIST:
		case MessageApi.SKIP_COURSE_APPOINT_LIST:
			intent.setClass(context, AppointListActivity.class);
			// Both list types open the same list screen, which gets the skip type to tell them
			// apart.
			bundle.putInt("skipType", msg.skip_type);
			break;
		case MessageApi.SKIP_COACH_DETAIL:
			// Set before the screen opens, so code that reads fromWhere sees where the message
			// came from.
			DealApi.fromWhere = fromCenter ? DealApi.COACH_FROM_MESSAGE_CENTER : DealApi.COACH_FROM_MESSAGE_PUSH;
			intent.setClass(context, CoachDetailActivity.class);
			// The coach id must be numeric text, or Integer.parseInt throws.
			bundle.putInt("COACH_ID", Integer.parseInt(msg.skip_value));
			break;
		case MessageApi.SKIP_COURSE_DETAIL:
			DealApi.fromWhere = fromCenter ? DealApi.TRAIN_FROM_MESSAGE_CENTER : DealApi.TRAIN_FROM_MESSAGE_PUSH;
			intent.setClass(context, CourseDetailActivity.class);
			bundle.putString("train_id", msg.skip_value);
			break;
		default:
			// 通知中心与各个首页 tab：交给正在运行的首页（onNewIntent），由 skipType 选 tab
			intent.setClass(context, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			bundle.putInt("skipType", msg.skip_type);
			break;
		}
		intent.putExtras(bundle);
		// Lets the intent be started from a context outside an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
