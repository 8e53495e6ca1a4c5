/*
 * Rebuilds GlobalController.SportTypes from the loaded config's sports as three index-aligned
 * arrays.
 */
package com.selvirix.ledong.controller;

import com.selvirix.ledong.api.common.GlobalConfApi;

import java.util.List;

/**
 * 公共数据的整理
 */
public class CommonController {
	/**
	 * 由全局配置中的运动项目填充 GlobalController.SportTypes，下标 0 为 "全部"
	 */
	public static void initSportsTypes() {
		List<GlobalConfApi.Sport> sports = GlobalConfApi.getSportTypes();
		// One extra slot is reserved for "全部". Example: sports with ids 7 and 9 give types {0, 7,
		// 9}. With no config loaded, only the 0 entry remains.
		int size = sports.size() + 1;
		Integer[] types = new Integer[size];
		String[] names = new String[size];
		String[] pics = new String[size];
		types[0] = 0;
		names[0] = "全部";
		pics[0] = "";
		for (int i = 1; i < size; i++) {
			// Shifted by one because slot 0 is taken by the "全部" entry.
			GlobalConfApi.Sport sport = sports.get(i - 1);
			types[i] = sport.id;
			names[i] = sport.name;
			pics[i] = sport.pic;
		}
		GlobalController.SportTypes.types = types;
		GlobalController.SportTypes.arrType = names;
		GlobalController.SportTypes.arrPic = pics;
	}
}
