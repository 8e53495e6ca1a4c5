/*
 * Gives the lowercase form of the hash from Md5Utils.
 */
package com.selvirix.ledong.utils;

/**
 * 字符串工具
 */
public class StringUtil {
	/**
	 * 小写的 32 位 md5，用作聊天账号的密码
	 */
	public static String MD5(String s) {
		return Md5Utils.MD5(s).toLowerCase();
	}
}
