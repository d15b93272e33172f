/*
 * Lazily created single instance keeping a stack of activities that callers add when opened and
 * remove when closed.
 */
package com.youku.luyoubao.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用内打开的Activity栈
 */
public class ActivityManager {
	private static ActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
