/*
 * Keeps one process-wide application instance and a list of open activities in the order they were
 * added, oldest first. Callers add and remove activities themselves; the list then serves to find
 * the previous activity and to finish all of them or all but the newest. Startup loads user info
 * and display-based config.
 */
package com.norsazo.favorite;

import android.app.Activity;
import android.app.Application;

import com.norsazo.favorite.common.Constant;

import java.util.ArrayList;
import java.util.List;

public class FavoriteApplication extends Application {
	/**
	 * Set in onCreate; null before the application has been created.
	 */
	private static FavoriteApplication instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initApplication();
	}

	public static FavoriteApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * @return the activity opened just before the latest one
	 */
	public Activity getBeforeMeActivity() {

		// With three entries this returns index 1; fewer than two gives null.
		return activityList == null || activityList.size() < 2 ? null
				: activityList.get(activityList.size() - 2);
	}

	public void removeActivity(Activity activity) {
		int position = activityList.size();
		// Scans from the end, so if an activity was added twice only its latest entry is removed.
		for (int i = position - 1; i >= 0; i--) {
			if (activity == activityList.get(i)) {
				activityList.remove(i);
				break;
			}
		}
	}

	/**
	 * Finishes every activity except the most recent one.
	 */
	public void clearButOne() {
		int size = activityList.size();
		if (size <= 1)
			return;
		// Each pass finishes and drops the head, so a size of 4 runs three passes and leaves only
		// the former last entry.
		for (int i = 0; i < size - 1; i++) {
			activityList.get(0).finish();
			activityList.remove(0);
		}
	}

	public void clearAll() {
		int size = activityList.size();
		for (int i = 0; i < size; i++) {
			activityList.get(0).finish();
			activityList.remove(0);
		}

	}

	public int getHistorySize() {
		return activityList.size();
	}

	private void initApplication() {
		Constant.initUserInfo(this);
		Constant.initConfig(getResources().getDisplayMetrics());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
}
