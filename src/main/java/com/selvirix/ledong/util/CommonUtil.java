/*
 * Small helpers shared by screens: filter items built from parallel arrays, the on-screen view of
 * a list row, and starting an activity with optional extras.
 */
package com.selvirix.ledong.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selvirix.ledong.entity.EntityBasicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtil {
	/**
	 * 由平行的名称和 id 数组构造筛选项
	 */
	public static List<EntityBasicItem> buildListFromArray(String[] names, Integer[] ids) {
		List<EntityBasicItem> list = new ArrayList<EntityBasicItem>();
		// ids must be at least as long as names; item i pairs ids[i] with names[i].
		for (int i = 0; i < names.length; i++) {
			list.add(new EntityBasicItem(ids[i], names[i]));
		}
		return list;
	}

	/**
	 * 列表中第 pos 行（含头部）当前显示的 view
	 */
	public static View getListChild(ListView listView, int pos) {
		// Only visible rows have child views, so the row's position is shifted by the first
		// visible one: with first visible 5, pos 7 gives child 2; rows off screen give null.
		return listView.getChildAt(pos - listView.getFirstVisiblePosition());
	}

	public static void startIntent(Context context, Bundle bundle, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
