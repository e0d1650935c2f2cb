package com.belbevio.smartbabycat.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有打开的Activity，并记录当前显示的Activity
 * 各界面在onCreate中add，在onDestroy中remove，在onResume中设为当前界面
 */
public class ActivityCollector {
	private static List<Activity> activities = new ArrayList<Activity>();
	/**
	 * The screen that last called setCurrentActivity; the shared dialogs inflate against it.
	 * Null until the first screen resumes.
	 */
	private static Activity mCurrentActivity;
	private static Class<?> mCurrentClass;

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有Activity
	 * Iterates over a copy, so an activity removing itself while finishing does not break the loop.
	 */
	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public static void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
	}

	public static Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public static void setmCurrentClass(Class<?> currentClass) {
		mCurrentClass = currentClass;
	}
}
