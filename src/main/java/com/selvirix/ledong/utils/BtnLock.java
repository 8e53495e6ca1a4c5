/*
 * Rejects clicks that come less than 500 ms after the last accepted one, across all buttons.
 */
package com.selvirix.ledong.utils;

/**
 * 防止按钮被快速连点：500 毫秒内的第二次点击算作连点
 */
public class BtnLock {
	private static long lastClickTime;

	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// A rejected click does not move lastClickTime: accepted at 1000, a click at 1300 is
		// rejected, one at 1600 is accepted.
		if (now - lastClickTime < 500) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
