/*
 * Tracks open activities in one static stack. From it, the newest can be finished, all of one
 * class, or all of them.
 */
package com.bralevo.guard.android.teacher.framework;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens.
 */
public class AppManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Removing first keeps each activity in the stack at most once and moves a re-added one to
		// the top.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/** Finishes the last added screen. */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}

	public void finishActivity(Class<?> cls) {
		// Loops over a copy, so removing from the stack during the loop does not break the
		// iteration.
		for (Activity activity : new java.util.ArrayList<Activity>(activityStack)) {
			// The class must match exactly, so subclasses of cls are left open.
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		// The stack is emptied after every activity has been told to finish.
		activityStack.clear();
	}
}
