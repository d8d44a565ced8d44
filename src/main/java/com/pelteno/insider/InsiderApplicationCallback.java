package com.pelteno.insider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

/**
 * Implementation for Application.ActivityLifecycleCallbacks
 */
@SuppressLint("NewApi")
public class InsiderApplicationCallback implements Application.ActivityLifecycleCallbacks {
	/**
	 * Every lifecycle callback forwards to this core. It is set once in the constructor.
	 */
	private InsiderCore insiderCore;

	/**
	 * Initializer for InsiderApplicationCallback
	 * @param insiderCore instance of InsiderCore
	 */
	public InsiderApplicationCallback(InsiderCore insiderCore) {
		this.insiderCore = insiderCore;
	}
	/**
	 * Implememtantion of onActivityCreated
	 * Invoked when the activity is created
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	/**
	 * Implementation of onActivityDestroyed
	 * Invoked when the activity is destroyed
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	/**
	 * Implementation of onActivityPaused
	 * Invoked when the activity is paused
	 */
	@Override
	public void onActivityPaused(Activity activity) {

	}

	/**
	 * Implementation of onActivityResumed
	 * Invoked when the activity is resumed
	 */
	@Override
	public void onActivityResumed(final Activity activity) {
		/*
		At first, change the current activity reference in the framework.
		 */
		insiderCore.setCurrentActivity(activity);

		/*
		Check if the resumed activity is not Insider Activity. If it is not, fire a push inapp test.
		 */
		String activityName = activity.getClass().getSimpleName();
		// Tagging and the in-app test are skipped for the SDK's own activities. Otherwise showing
		// them would trigger the test again.
		if (!activityName.equals(Constants.INSIDER_ACTIVITY)
				&& !activityName.equals(Constants.INSIDER_INAPP_ACTIVITY)) {
			Insider.Instance.tagEvent(activity, Constants.PUSH_INAPP);
			final Object inAppTestData  = Insider.Instance.getDeepLinkData("inapp_test");
			// A null or empty value means there is no test to show.
			if (inAppTestData != null && inAppTestData.toString().length() > 0) {
				// Handler() binds to the calling thread's looper. Lifecycle callbacks run on the
				// main thread, so the runnable runs there about 1000 ms later with the activity
				// captured at resume time.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						insiderCore.directInapp(inAppTestData.toString(), activity);
					}
				}, 1000);
			}
		}
	}

	/**
	 * Implementation of onActivitySaveInstanceState
	 * Invoked when the activity's save instance state
	 */
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	/**
	 * Implementation of onActivityStarted
	 * Invoked when the activity is started
	 */
	@Override
	public void onActivityStarted(Activity activity) {
		/*
		Tick start in the framework
		 */
		insiderCore.tickStart(activity);
	}

	/**
	 * Implementation of onActivityStopped
	 * Invoked when the activity is stopped
	 */
	@Override
	public void onActivityStopped(Activity activity) {
		/*
		Tick stop in the framework
		 */
		insiderCore.tickStop(activity);
	}
}
