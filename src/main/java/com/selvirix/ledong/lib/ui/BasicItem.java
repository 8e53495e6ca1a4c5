/*
 * A TextView used as a form row title; setTitle only sets its text.
 */
package com.selvirix.ledong.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 表单中的一行标题
 */
public class BasicItem extends TextView {
	/**
	 * There is only this attribute constructor, so the view is created through layout inflation.
	 */
	public BasicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(String title) {
		setText(title);
	}
}
