/*
 * Static holder for city, gender, sport, sort and filter choices that screens read directly.
 * Initial values are empty or single-entry, so reads work before GlobalConfApi.apply replaces them
 * with server data.
 */
package com.selvirix.ledong.controller;

import com.selvirix.ledong.entity.EntityBasicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局的城市与筛选配置；启动时由 GlobalConfApi 从服务器的全局配置填入
 */
public class GlobalController {
	/** 当前城市 id */
	public static int mCitiID;
	/**
	 * Parallel arrays: arrCity[i] names the city whose id is cities[i].
	 */
	public static String[] arrCity = {};
	public static Integer[] cities = {};

	/**
	 * Parallel with sexs; index 0 means no preference.
	 */
	public static String[] arrSex = { "不限", "男", "女" };
	public static Integer[] sexs = { 0, 1, 2 };

	public static CoachSort mCoachSort = new CoachSort();
	public static CoachFilter mCoachFilter = new CoachFilter();

	/**
	 * 运动项目：三个平行数组，下标 0 为 "全部"
	 */
	public static class SportTypes {
		/**
		 * Index-aligned: types[i], arrType[i] and arrPic[i] describe the same sport.
		 */
		public static Integer[] types = { 0 };
		public static String[] arrType = { "全部" };
		public static String[] arrPic = { "" };
	}

	public static class CoachSort {
		public List<EntityBasicItem> coach_sort = new ArrayList<EntityBasicItem>();
	}

	public static class CoachFilter {
		public List<EntityBasicItem> coach_filter = new ArrayList<EntityBasicItem>();
	}

	public static String getCityName() {
		for (int i = 0; i < cities.length; i++) {
			// Unboxes cities[i] to compare with the int id.
			if (cities[i] == mCitiID) {
				return arrCity[i];
			}
		}
		// Empty when mCitiID is not in the loaded list, for example before the config arrives.
		return "";
	}
}
