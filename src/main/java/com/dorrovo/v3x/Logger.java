package com.dorrovo.v3x;

import android.util.Log;

/**
 * Levels rise with verbosity: errors print at 0 and above, warnings and exceptions at 1, info at
 * 2, verbose at 4. Debug never prints.
 */
public class Logger {
	
    public static int logLevel;

    public static final void d(final String packageName, final String msg) {
        // debug messages are not printed
    }

    public static final void v(final String packageName, final String msg) {
	    if (logLevel >= 4) {
	        Log.v(packageName, msg);
	    }
    }

    public static final void i(final String packageName, final String msg) {
    	if (logLevel >= 2) {
	        Log.i(packageName, msg);
	    }
    }

    public static final void w(final String packageName, final String msg) {
    	if (logLevel >= 1) {
	        Log.w(packageName, msg);
	    }
    }

    public static final void e(final String packageName, final String msg) {
    	if (logLevel >= 0) {
	        Log.e(packageName, msg);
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
