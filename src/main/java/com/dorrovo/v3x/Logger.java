/*
 * Static log gate: each method prints only when logLevel reaches its threshold, which is 0 for e,
 * 1 for w and logException, 2 for i and 4 for v. d never prints. At level 0, as the activity sets
 * it, only e output appears, and a negative level silences everything.
 */
package com.dorrovo.v3x;

import android.util.Log;

public class Logger {
	
    /**
     * Defaults to 0 until setLogLevel is called.
     */
    public static int logLevel;

    public static final void d(final String tag, final String msg) {
        // debug messages are not printed
    }

    public static final void v(final String tag, final String msg) {
	    if (logLevel >= 4) {
	        Log.v(tag, msg);
	    }
    }

    public static final void i(final String tag, final String msg) {
    	if (logLevel >= 2) {
	        Log.i(tag, msg);
	    }
    }

    public static final void w(final String tag, final String msg) {
    	if (logLevel >= 1) {
	        Log.w(tag, msg);
	    }
    }

    public static final void e(final String tag, final String msg) {
    	if (logLevel >= 0) {
	        Log.e(tag, msg);
	    }
    }

    public static final void logException(final Exception e) {
    	if (logLevel >= 1) {
    		e.printStackTrace();
    	}
    }

    public static final int getLoglevel() {
	    return logLevel;
    }

    public static final void setLogLevel(final int logLevel) {
    	Logger.logLevel = logLevel;
    }

	
}
