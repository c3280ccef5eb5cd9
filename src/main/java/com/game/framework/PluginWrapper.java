package com.game.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The host's side of the framework: it hands its Activity in with init and passes the Activity's
 * destroy on with onDestroy.
 */
public class PluginWrapper {
	static Activity sActivity = null;
	private static IActivityCallback sActivityCallback = null;

	public static void init(Activity activity) {
		sActivity = activity;
		PluginHelper.loadParamsInfo();
	}

	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sActivityCallback = callback;
	}

	public static void onDestroy() {
		if (sActivityCallback != null) {
			sActivityCallback.onDestroy();
		}
	}
}
