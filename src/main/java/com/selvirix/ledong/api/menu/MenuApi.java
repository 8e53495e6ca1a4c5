/*
 * Caches web page links for the current city in a static list. loadH5Config fetches them, replaces
 * the list and then passes the raw response on. getH5Link returns the first entry with a matching
 * type. Until a load succeeds the list is empty, so lookups return null.
 */
package com.selvirix.ledong.api.menu;

import com.selvirix.ledong.api.BaseApi;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.entity.menu.EntityH5Config;
import com.selvirix.ledong.utils.GsonQuick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各页面的网页链接（地图、报名课程等），按 type 取
 */
public class MenuApi extends BaseApi {
	public static final String GET_H5_CONFIG = "http://api.sportsapp.example/ledongconfig/GetH5Config";

	/**
	 * Shared by all instances and replaced as a whole on each successful load.
	 */
	private static List<EntityH5Config.EntityH5ConfigObj> links = new ArrayList<EntityH5Config.EntityH5ConfigObj>();

	/**
	 * 没有该类型的链接时返回 null
	 */
	public static EntityH5Config.EntityH5ConfigObj getH5Link(int type) {
		for (EntityH5Config.EntityH5ConfigObj link : links) {
			// If several entries share a type, the first one wins.
			if (link.type == type) {
				return link;
			}
		}
		return null;
	}

	/**
	 * 加载当前城市的链接，成功后交给 callback
	 */
	public void loadH5Config(String city_id, final BaseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city_id", city_id);
		// Only success reaches callback. Non-zero codes and failures end in BaseCallback's
		// defaults, which show nothing because this callback has no context.
		doGet(getUrlFromParam(GET_H5_CONFIG, params), new BaseCallback() {
			@Override
			public void onSuccess(String response) throws Exception {
				links = GsonQuick.fromJsontoBean(response, EntityH5Config.class).body;
				// Links are replaced before callback runs, so it can already call getH5Link.
				callback.onSuccess(response);
			}
		});
	}
}
