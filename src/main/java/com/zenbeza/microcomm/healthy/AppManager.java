/*
 * Keeps open activities on one lazily created stack, so they can be finished by class or all at
 * once.
 */
package com.zenbeza.microcomm.healthy;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * The stack of open activities; BaseActivity and BaseFragmentActivity add and remove themselves.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every open activity of that class.
	 */
	public void finishActivity(Class<?> cls) {
		// Removing through the iterator avoids a ConcurrentModificationException. The class match
		// is exact, so subclasses are not finished.
		for (Iterator<Activity> it = activityStack.iterator(); it.hasNext(); ) {
			Activity activity = it.next();
			if (activity.getClass().equals(cls)) {
				it.remove();
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		// Pops each activity before finishing it, newest first, so the removeActivity call each
		// screen makes in onDestroy later finds nothing left to remove.
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
