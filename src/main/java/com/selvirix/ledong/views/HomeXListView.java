/*
 * An XListView with only the constructor used when it is inflated from layout XML.
 */
package com.selvirix.ledong.views;

import android.content.Context;
import android.util.AttributeSet;

import me.maxwin.view.XListView;

/**
 * 首页的教练列表
 */
public class HomeXListView extends XListView {
	public HomeXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
