package com.selvirix.ledong.ui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 记录打开的 Activity，退出应用时全部关闭
 */
public class AppManager {
	/**
	 * An eagerly created singleton that keeps a stack of open activities; appExit finishes each
	 * one and empties the stack.
	 */
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void appExit(Context context) {
		// Iterates over a copy, so a removeActivity call made while finishing cannot break the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
