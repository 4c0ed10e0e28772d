/*
 * Sends analytics events to Flurry and ties the Flurry session to one activity's lifecycle. The
 * constructor turns agent logging off and initializes it with a key read from the activity. The
 * lifecycle callbacks compare the activity against the stored context and open or close the
 * session. trackEvent forwards the name and parameters and ignores the mode.
 */
package com.dorrovo.v3x.flurry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AppActivity;

import java.util.HashMap;

public class FlurryImpl extends AnalyticsAPI {

	Context mContext;

	/**
	 * Casts the stored context to AppActivity, so constructing this with any other kind of context
	 * throws ClassCastException; the key is whatever getMetaString returns for FlurryAgent.
	 */
	String getAppKey() {
		return ((AppActivity) mContext).getMetaString("FlurryAgent");
	}

	public FlurryImpl(Context inContext) {
		this.mContext = inContext;

		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(mContext, getAppKey());
	}

	public void trackEvent(String in_Event, HashMap<String, String> logEventParameter, Mode mode) {
		FlurryAgent.logEvent(in_Event, logEventParameter);
	}

	public void onStart() {
		FlurryAgent.onStartSession(mContext);
	}

	public void onStop() {
		FlurryAgent.onEndSession(mContext);
	}

	// The session runs while the activity that this was made with is started.
	@Override
	public void onActivityStarted(Activity activity) {
		// This is a reference comparison, so starts of other activities in the app never open a
		// session.
		if (activity == mContext) {
			onStart();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (activity == mContext) {
			onStop();
		}
	}

	/**
	 * The remaining lifecycle callbacks need no work for the session.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
