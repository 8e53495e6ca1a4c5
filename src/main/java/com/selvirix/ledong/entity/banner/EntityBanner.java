/*
 * Home-page banner response, with the coach count and the banner items.
 */
package com.selvirix.ledong.entity.banner;

import com.selvirix.ledong.entity.BaseEntityBody;

import java.io.Serializable;
import java.util.List;

/**
 * 首页广告和教练数
 */
public class EntityBanner extends BaseEntityBody<EntityBanner.EntityBannerBody> {
	public static class EntityBannerBody implements Serializable {
		/**
		 * Coach count, kept as a string.
		 */
		public String count;
		public List<EntityBannerItem> banner_list;
	}

	public static class EntityBannerItem implements Serializable {
		public String pic_url;
		public String title;
		/**
		 * Link opened when the banner is tapped.
		 */
		public String url;
	}
}
