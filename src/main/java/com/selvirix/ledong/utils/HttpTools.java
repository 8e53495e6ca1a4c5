/*
 * Keeps one HTTP client for the whole app, so every request shares one cookie store; saved cookies
 * are put back into it, and the uid and sid are read from it.
 */
package com.selvirix.ledong.utils;

import com.lidroid.xutils.HttpUtils;

import org.apache.http.cookie.Cookie;

/**
 * 全局唯一的 http 工具，所有接口共用一份 cookie（登录后服务器写入 uid 和 sid）
 */
public class HttpTools extends HttpUtils {
	private static HttpTools instance;

	/**
	 * Private, so getInstance is the only way to get the client.
	 */
	private HttpTools() {
	}

	public static synchronized HttpTools getInstance() {
		if (instance == null) {
			instance = new HttpTools();
		}
		return instance;
	}

	/**
	 * 把保存的 cookie（如 uid、sid）放回 cookie 中，之后的请求都会带上
	 */
	public void addCookies(Cookie... cookies) {
		// Cookies added here go into the store the shared instance uses for later requests.
		for (Cookie cookie : cookies) {
			getCookieStore().addCookie(cookie);
		}
	}

	public String getUID() {
		return getCookie("uid");
	}

	public String getSID() {
		return getCookie("sid");
	}

	private String getCookie(String name) {
		// A linear search by name: the first match wins, and null means there is no such cookie.
		for (Cookie cookie : getCookieStore().getCookies()) {
			if (name.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}

	public void printCookieStore() {
		for (Cookie cookie : getCookieStore().getCookies()) {
			LogUtils.d(cookie.getName() + "=" + cookie.getValue());
		}
	}
}
