/*
 * Checks a phone number, giving "success" or a message for the user.
 */
package com.selvirix.ledong.utils;

import android.text.TextUtils;

/**
 * 输入校验：通过时返回 "success"，否则返回给用户看的提示
 */
public class CheckUtil {
	public static String validPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return "请输入手机号";
		}
		// Whole-string match: a 1 followed by exactly ten digits, eleven in all.
		if (!phone.matches("1\\d{10}")) {
			return "请输入正确的手机号";
		}
		return "success";
	}
}
