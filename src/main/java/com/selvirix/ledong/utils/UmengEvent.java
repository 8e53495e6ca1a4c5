/*
 * Builds event ids for sport taps by appending the sport name to a fixed prefix.
 */
package com.selvirix.ledong.utils;

/**
 * 统计事件编号
 */
public class UmengEvent {
	/**
	 * 首页运动项目的点击事件，按项目名区分
	 */
	public static String getSportEvent(String sport) {
		return "21002004_" + sport;
	}
}
