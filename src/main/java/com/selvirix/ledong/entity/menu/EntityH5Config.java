/*
 * Web-link configuration list; CityFragment fetches single entries through MenuApi.getH5Link by
 * type.
 */
package com.selvirix.ledong.entity.menu;

import com.selvirix.ledong.entity.BaseEntityBody;

import java.io.Serializable;
import java.util.List;

/**
 * 各页面的网页链接配置，按 type 区分
 */
public class EntityH5Config extends BaseEntityBody<List<EntityH5Config.EntityH5ConfigObj>> {
	public static class EntityH5ConfigObj implements Serializable {
		/**
		 * Key that getH5Link callers pass in.
		 */
		public int type;
		public String name;
		public String url;
	}
}
