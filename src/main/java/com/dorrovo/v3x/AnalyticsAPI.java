/*
 * Base class for analytics adapters, plus static bridge methods the native side calls.
 * nativeTrackEvent logs the event, turns a JSON object string into a map and hands it with a Mode
 * to the adapter stored in AppActivity.instance.analytics. The other helpers return operating
 * system, locale, connection and remote-config strings.
 */
package com.dorrovo.v3x;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * abstract base class for AnalyticsAdapters
 */
public abstract class AnalyticsAPI implements Application.ActivityLifecycleCallbacks {
	
	/**
	 * Read once, when the class is initialised.
	 */
	public static String serialNumber = Build.SERIAL;
	
	public static String tag = "AnalyticsAPI";
	
	public static enum Mode {
		Immediate,
		Start,
		End
	}

	/**
	 * gets called whenever a game event happens
	 * @param name event name
	 * @param params event parameters
	 * @param mode event mode
	 */
	public abstract void trackEvent(String name, HashMap<String, String> params, Mode mode);
	
	/* Native Methods */
	
	public static void nativeTrackEvent(String name, String params, int mode) {
		
		// tracked events
		if(name != null)
			Logger.v(tag, name);
		if(params != null)
			Logger.v(tag, params);
		
		// Logging still happens when no adapter is set, but tracking is skipped.
		if (AppActivity.instance.analytics == null)
			return;
		
		HashMap<String, String> hashParams = new HashMap<String, String>();
		
		// Null or empty params produce an empty map rather than an error.
		if (params != null && params.length() > 0) {
			try {
				JSONObject json = new JSONObject(params);
				
				Iterator<?> keys = json.keys();
				while( keys.hasNext() ){
				    String key = keys.next().toString();
				    // getString coerces non-string JSON values to text, so {"n":5} stores "5".
				    hashParams.put(key, json.getString(key));
				} 
			} catch (JSONException e) {
				// On a parse error the map keeps whatever keys were read so far, and the event is
				// still tracked.
				Logger.logException(e);
			}
		}
		
		// 1 maps to Start and 2 to End. Any other value, such as 0 or 5, stays Immediate.
		Mode m = Mode.Immediate;
		if (mode == 1)
			m = Mode.Start;
		else if (mode == 2)
			m = Mode.End;

		AppActivity.instance.analytics.trackEvent(name, hashParams, m);		
	}

	public static native void nativeSetPushImpact(final int what);
	public static String nativeGetOperatingSystem() { return "Android " + Build.VERSION.RELEASE; }
	public static String nativeGetCountry() { return Locale.getDefault().getCountry(); }	
	public static String nativeGetLanguage() { return Locale.getDefault().getLanguage(); }

	public static String nativeGetConnectionType(){
		ConnectivityManager cm = (ConnectivityManager)AppActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this returns "Unknown", otherwise the network type name.
		return (cm.getActiveNetworkInfo() == null) ? "Unknown" : cm.getActiveNetworkInfo().getTypeName();
	}
	
	public static String nativeGetRemoteConfig(String key) {
		String value = AppActivity.instance.getRemoteConfig(key);
		// Native callers never receive null. A missing value becomes "".
		return value == null ? "" : value;
	}
}
