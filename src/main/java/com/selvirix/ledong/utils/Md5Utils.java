/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 uppercase hex digits.
 */
package com.selvirix.ledong.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5 摘要，返回大写的 32 位十六进制串
 */
public class Md5Utils {
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff makes the byte unsigned and %02X pads it to two digits: byte -1 gives
				// "FF", 10 gives "0A".
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Every Java platform must provide MD5 and UTF-8, so the checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
