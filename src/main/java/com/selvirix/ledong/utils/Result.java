/*
 * Splits a payment result string on ";" into status, memo and result, taking the text after each
 * key and its "=" and removing surrounding braces.
 */
package com.selvirix.ledong.utils;

/**
 * 支付宝支付结果串 "resultStatus={9000};memo={...};result={...}" 的解析
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		// A null string leaves all three fields null.
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus is tested before result because it also starts with "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = value(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = value(part, "memo");
			} else if (part.startsWith("result")) {
				result = value(part, "result");
			}
		}
	}

	private static String value(String part, String key) {
		// Skips the key and the "=": "resultStatus={9000}" leaves "{9000}", then "9000".
		String v = part.substring(key.length() + 1);
		if (v.startsWith("{") && v.endsWith("}")) {
			v = v.substring(1, v.length() - 1);
		}
		return v;
	}
}
