/*
 * Ties an anti-cheat client's lifetime to the app's activities. One shared instance, made by
 * either initialize overload, registers for activity lifecycle callbacks. It starts the client
 * when the first activity is tracked and cleans it up when the last tracked one is destroyed.
 * Resume and pause are passed on to the client, and a detected hack shows a popup on the current
 * activity.
 */
package com.vallelor.xigncode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class XigncodeDefaultImpl implements XigncodeClientSystem.Callback,
		Application.ActivityLifecycleCallbacks{
	
	static final String LOG_TAG = "xigncode";
	private static XigncodeDefaultImpl smInstance;
	
	public static void initialize(Activity activity) {
		if(smInstance == null) {
			smInstance = new XigncodeDefaultImpl();
		}
		
		Application app = activity.getApplication();
		app.registerActivityLifecycleCallbacks(smInstance);
		// The calling activity is already created, so its created callback will not arrive; it is
		// tracked here by hand, which also starts the client if nothing was tracked yet.
		smInstance.onActivityCreated(activity);
	}

    public static void initialize(Application app) {
        if(smInstance == null) {
            smInstance = new XigncodeDefaultImpl();
        }
        
        // Only registers, so activities created before this call are never tracked.
        app.registerActivityLifecycleCallbacks(smInstance);
    }
	
	Activity mCurrentActivity;
	
	@Override
	public void OnHackDetected(int code, String msg) {
		// Shows the popup on the UI thread of the most recently created, started or resumed
		// activity, or of the last one still tracked once that one is destroyed. This is null
		// while no activity is tracked.
		mCurrentActivity.runOnUiThread(new WBPopupViewer(mCurrentActivity, code, msg));
	}

	@Override
	public int SendPacket(byte[] data) {
		return 0;
	}

	@Override
	public void OnLog(String message) {
	}

	/**
	 * Holds live tracked activities in creation order, so the last element is the newest one still
	 * alive.
	 */
	List<Activity> mActivities = new ArrayList<Activity>();
	
	// Initializes the SDK when the first activity is tracked.
	private void onActivityCreated(Activity activity) {
		if(mActivities.isEmpty()) {
			
			Log.v(LOG_TAG, "try to init xigncode sdk");			
			XigncodeClient.getInstance().initialize(activity, "dummy_license",
					activity.getPackageName(), this);
			Log.v(LOG_TAG, "xigncode sdk init done");
		}
		
		mCurrentActivity = activity;
		mActivities.add(activity);
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
		Log.v(LOG_TAG, "Tracking Activity Created : " + activity.getLocalClassName());
		onActivityCreated(activity);
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		
		Log.v(LOG_TAG, "Tracking Activity Started : " + activity.getLocalClassName());
		mCurrentActivity = activity;
	}
	
	@Override
	public void onActivityResumed(Activity activity) {
		
		Log.v(LOG_TAG, "Tracking Activity Resumed : " + activity.getLocalClassName());
		mCurrentActivity = activity;
		// Resume and pause are forwarded for every activity, not only the tracked current one.
		XigncodeClient.getInstance().onResume();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
		
		Log.v(LOG_TAG, "Tracking Activity Paused : " + activity.getLocalClassName());		
		XigncodeClient.getInstance().onPause();
	}
	
	@Override
	public void onActivityStopped(Activity activity) {
		
		Log.v(LOG_TAG, "Tracking Activity Stopped : " + activity.getLocalClassName());
	}

	// Cleans up the SDK once the last tracked activity is destroyed.
	@Override
	public void onActivityDestroyed(Activity activity) {
		
		Log.v(LOG_TAG, "Tracking Activity Destroyed : " + activity.getLocalClassName());
		
		mActivities.remove(activity);
		if (mCurrentActivity == activity) {
			// With A then B created and B current, destroying B makes A current; destroying A then
			// leaves null and triggers cleanup below.
			mCurrentActivity = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
		}
		
		if(mActivities.isEmpty()) {
			
			Log.v(LOG_TAG, "try to cleanup xigncode sdk");			
			XigncodeClient.getInstance().cleanup();
			Log.v(LOG_TAG, "xigncode sdk cleanup done");
		}
	}

}
