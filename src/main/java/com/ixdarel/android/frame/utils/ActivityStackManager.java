/*
 * Keeps one process-wide stack of weak references to activities, so pushing an activity does not
 * keep it from being garbage collected; entries whose activity was collected stay on the stack.
 */
package com.ixdarel.android.frame.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 功能：记录打开过的页面，不阻止页面回收
 */
public class ActivityStackManager {

	private static ActivityStackManager instance;

	private final Stack<WeakReference<Activity>> mActivities = new Stack<WeakReference<Activity>>();

	public static ActivityStackManager create() {
		if (instance == null)
			instance = new ActivityStackManager();
		return instance;
	}

	public void addActivity(Activity activity) {
		mActivities.push(new WeakReference<Activity>(activity));
	}
}
