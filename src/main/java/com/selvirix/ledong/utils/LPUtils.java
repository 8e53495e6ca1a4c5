/*
 * Maps ids and codes from the server to display names, using the tables here and the parallel
 * arrays in GlobalController, and reads the app version.
 */
package com.selvirix.ledong.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selvirix.ledong.controller.GlobalController;

/**
 * 编号与名称的转换、版本号
 */
public class LPUtils {
	private static final String[] STUDENT_TYPES = { "全部人群", "成年人", "青少年", "少儿" };
	/**
	 * Uses the same index as STUDENT_TYPES; index 0 has no age range.
	 */
	private static final String[] STUDENT_AGES = { "", "（18岁以上）", "（12-18岁）", "（6-12岁）" };
	private static final String[] COACH_LEVELS = { "", "陪练", "初级", "中级", "高级", "资深" };

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "" when the package info cannot be read.
			return "";
		}
	}

	public static String getSportNameFromID(int id) {
		// types and arrType are parallel, so the name sits at the index where the id is found; an
		// absent id gives "".
		for (int i = 0; i < GlobalController.SportTypes.types.length; i++) {
			if (GlobalController.SportTypes.types[i] == id) {
				return GlobalController.SportTypes.arrType[i];
			}
		}
		return "";
	}

	public static String getCityName(Context context, String cityId) {
		for (int i = 0; i < GlobalController.cities.length; i++) {
			// City ids are compared as strings, so cityId "10" matches cities[i] == 10; an unknown
			// id falls back to GlobalController.getCityName().
			if (String.valueOf(GlobalController.cities[i]).equals(cityId)) {
				return GlobalController.arrCity[i];
			}
		}
		return GlobalController.getCityName();
	}

	public static String getCoachLevel(String level) {
		int i = parse(level);
		// Index 0 and anything out of range give "", so "3" gives "中级", while "0" or "abc" give
		// "".
		return i > 0 && i < COACH_LEVELS.length ? COACH_LEVELS[i] : "";
	}

	public static String getStudentTypeName(Context context, String type) {
		int i = parse(type);
		// "2" gives "青少年（12-18岁）", while "0" gives just "全部人群".
		return i >= 0 && i < STUDENT_TYPES.length ? STUDENT_TYPES[i] + STUDENT_AGES[i] : "";
	}

	public static String getStudentTypeNameNoAge(Context context, String type) {
		int i = parse(type);
		return i >= 0 && i < STUDENT_TYPES.length ? STUDENT_TYPES[i] : "";
	}

	/**
	 * Returns -1 for null or non-numeric text, which every bounds check above rejects.
	 */
	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
