/*
 * Keeps the app-wide configuration in a static field. loadGlobalConf requests it through
 * Controller with the "all" key, then apply stores it, copies cities, sort and filter options into
 * GlobalController, and rebuilds the sport arrays through CommonController. The lookup methods
 * read the stored config and fall back to empty results before it is loaded. As a result,
 * getSportTypes and getAreaListFromCity never return null.
 */
package com.selvirix.ledong.api.common;

import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.controller.CommonController;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityBasicItem;
import com.selvirix.ledong.utils.GsonQuick;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局配置：城市及其区域、商圈，运动项目，教练的排序与筛选项。启动时加载一次，填入 GlobalController
 */
public class GlobalConfApi {
	public static final String KEY_ALL = "all";

	/**
	 * Null until apply runs. The getters check it; apply itself requires a non-null config.
	 */
	private static GlobalConf conf;

	/**
	 * Parsed as the whole response, with the real data in its body field, which is why apply
	 * receives .body.
	 */
	public static class GlobalConf extends BaseEntityBody<GlobalConf> {
		public List<City> city_list = new ArrayList<City>();
		public List<Sport> sport_types = new ArrayList<Sport>();
		public List<EntityBasicItem> coach_sort = new ArrayList<EntityBasicItem>();
		public List<EntityBasicItem> coach_filter = new ArrayList<EntityBasicItem>();
	}

	public static class City extends EntityBasicItem {
		public List<Area> area_list = new ArrayList<Area>();
	}

	public static class Area extends EntityBasicItem {
		public List<EntityBasicItem> district_list = new ArrayList<EntityBasicItem>();
	}

	public static class Sport extends EntityBasicItem {
		public String pic;
	}

	/**
	 * 加载全局配置；成功后再调用 next（可为 null），失败时交给 next 的失败处理
	 */
	public static void loadGlobalConf(final BaseCallback next) {
		// Built without a context, so BaseCallback's default messages are not shown; non-zero
		// codes and errors stay silent unless next handles them.
		Controller.getInstant().getGlobalConf(KEY_ALL, new BaseCallback() {
			@Override
			public void onSuccess(String response) throws Exception {
				// apply runs before next, so next already sees the updated GlobalController
				// values. next receives the same raw text.
				apply(GsonQuick.fromJsontoBean(response, GlobalConf.class).body);
				if (next != null) {
					next.onSuccess(response);
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) throws Exception {
				if (next != null) {
					next.onFailure(error, msg);
				}
			}
		});
	}

	public static void apply(GlobalConf globalConf) {
		conf = globalConf;
		int size = conf.city_list.size();
		String[] names = new String[size];
		Integer[] ids = new Integer[size];
		boolean found = false;
		for (int i = 0; i < size; i++) {
			names[i] = conf.city_list.get(i).name;
			ids[i] = conf.city_list.get(i).id;
			// Unboxes ids[i] to compare with the saved id, recording whether the current city is
			// still offered.
			found |= ids[i] == GlobalController.mCitiID;
		}
		GlobalController.arrCity = names;
		GlobalController.cities = ids;
		// Example: saved city 5, server offers 1 and 2, so found stays false and mCitiID becomes
		// 1. With an empty city list the saved id is kept.
		if (!found && size > 0) {
			GlobalController.mCitiID = ids[0];
		}
		GlobalController.mCoachSort.coach_sort = conf.coach_sort;
		GlobalController.mCoachFilter.coach_filter = conf.coach_filter;
		// Must come after conf is set, because initSportsTypes reads getSportTypes.
		CommonController.initSportsTypes();
	}

	public static List<Sport> getSportTypes() {
		return conf == null ? new ArrayList<Sport>() : conf.sport_types;
	}

	/**
	 * 城市的区域，第一项为 id 0 的 "全部区域"
	 */
	public static List<EntityBasicItem> getAreaListFromCity(String cityId) {
		List<EntityBasicItem> list = new ArrayList<EntityBasicItem>();
		// Id 0 stands for no area filter. It is added even for an unknown city, so the list is
		// never empty.
		list.add(new EntityBasicItem(0, "全部区域"));
		City city = findCity(cityId);
		if (city != null) {
			list.addAll(city.area_list);
		}
		return list;
	}

	/**
	 * 区域下的商圈；区域 0 或没有商圈时为空
	 */
	public static List<EntityBasicItem> getDistrictFromAreaCode(String cityId, String areaCode) {
		City city = findCity(cityId);
		if (city != null) {
			for (Area area : city.area_list) {
				// Ids are compared as decimal strings, so "05" does not match 5.
				if (String.valueOf(area.id).equals(areaCode)) {
					// Returns the stored list itself, so a caller that edits it changes the cached
					// config.
					return area.district_list;
				}
			}
		}
		// A fresh empty list when the city or area is not found or no config is loaded.
		return new ArrayList<EntityBasicItem>();
	}

	private static City findCity(String cityId) {
		if (conf != null) {
			for (City city : conf.city_list) {
				if (String.valueOf(city.id).equals(cityId)) {
					return city;
				}
			}
		}
		return null;
	}
}
