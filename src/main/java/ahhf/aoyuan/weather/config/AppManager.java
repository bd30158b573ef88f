/*
 * Tracks live activities through lifecycle callbacks, which AppContext registers: each created
 * activity is added and each destroyed one is removed. AppExit finishes every tracked activity.
 * Only the created and destroyed hooks do any work.
 */
package ahhf.aoyuan.weather.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有存活的Activity,用于退出程序
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

	private static AppManager instance;

	private List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 退出程序:关闭所有Activity
	 */
	public void AppExit(Context context) {
		// The list is copied and cleared before finishing, so later onActivityDestroyed calls act
		// on the emptied list, not on the one being iterated.
		List<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity a : all) {
			// Activities that are already finishing are skipped.
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
