/*
 * Response listing the name and link of each home menu entry.
 */
package com.selvirix.ledong.entity.menu;

import com.selvirix.ledong.entity.BaseEntityBody;

import java.io.Serializable;
import java.util.List;

/**
 * 首页右上角菜单
 */
public class EntityMenu extends BaseEntityBody<List<EntityMenu.EntityMenuItem>> {
	public static class EntityMenuItem implements Serializable {
		public String name;
		/**
		 * Page opened for this entry.
		 */
		public String url;
	}
}
