// Stand-in for the analytics service's SDK (com.flurry.android; not served here). It keeps the
// session state and shows each event it is given, with its parameters, in the program's log under
// the tag "FlurryAgent"; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static String apiKey;
    private static int openSessions;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key) {
        apiKey = key;
        openSessions = 0;
        if (logEnabled)
            Log.d(TAG, "init " + key);
    }

    public static void onStartSession(Context context) {
        openSessions++;
        if (logEnabled)
            Log.d(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        if (openSessions > 0)
            openSessions--;
        if (logEnabled)
            Log.d(TAG, "session ended");
    }

    /**
     * Returns nothing; Flurry's logEvent returns a FlurryEventRecordStatus.
     */
    public static void logEvent(String event, Map<String, String> parameters) {
        Log.i(TAG, event + " " + parameters + (openSessions > 0 ? " in session" : " outside a session") + " for key " + apiKey);
    }
}
