/*
 * Filter option with an id, a display name and an optional short form, plus a lookup from id to
 * name.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 筛选项：id 与显示的名称，abbr 为选中后显示的简称
 */
public class EntityBasicItem implements Serializable {
	public Integer id;
	public String name;
	public String abbr;

	public EntityBasicItem() {
	}

	public EntityBasicItem(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Linear scan that returns the first matching name; an empty list, no match or a null id gives
	 * "" (for example, id 3 in [1, 2] returns "").
	 */
	public static String getNameFromId(List<? extends EntityBasicItem> list, Integer id) {
		for (EntityBasicItem item : list) {
			if (item.id.equals(id)) {
				return item.name;
			}
		}
		return "";
	}
}
