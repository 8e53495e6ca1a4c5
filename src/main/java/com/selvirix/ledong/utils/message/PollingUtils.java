/*
 * Schedules PollingService through AlarmManager to start now and then every five minutes.
 */
package com.selvirix.ledong.utils.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.selvirix.ledong.service.PollingService;

/**
 * 定时启动 PollingService 拉取推送消息
 */
public class PollingUtils {
	/** 拉取间隔 */
	public static final long INTERVAL = 5 * 60 * 1000;

	/**
	 * Repeats every INTERVAL, 5 × 60 × 1000 = 300000 ms.
	 */
	public static void startPollingService(Context context) {
		Intent intent = new Intent(context, PollingService.class);
		// The same request code and intent on every call make the PendingIntent match, so
		// setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first run is
		// due right away.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), INTERVAL,
				pendingIntent);
	}
}
