/*
 * Parses JSON into objects with one shared Gson, logging the text and returning null when it
 * cannot be parsed.
 */
package com.selvirix.ledong.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * json 与对象的转换，解析失败时返回 null
 */
public class GsonQuick {
	private static final Gson gson = new Gson();

	public static <T> T fromJsontoBean(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			LogUtils.e("json 解析失败: " + json);
			return null;
		}
	}

	/**
	 * The Type overload is for generic targets such as lists, which a Class cannot describe.
	 */
	public static <T> T fromJsontoBean(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			LogUtils.e("json 解析失败: " + json);
			return null;
		}
	}
}
