/*
 * Formats millisecond timestamps as time or date text and a Date as a weekday name.
 */
package com.selvirix.ledong.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化；参数为毫秒数的字符串
 */
public class DateUtil {
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public static String getHHmm(String millis) {
		// A new formatter on every call, since SimpleDateFormat is not thread-safe; the string
		// must parse as a long, or NumberFormatException is thrown.
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
	}

	public static String getyyyyMMdd(String millis) {
		return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(Long.parseLong(millis)));
	}

	public static String getWeekOfDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK.
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
