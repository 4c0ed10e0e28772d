package com.ixrilia.internal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;

/**
 * 
 * AndroidLibUtil helps to access the context from another android project
 * 
 * Example usage (read an integer from the shared preferences of the Android App)
 * <pre class="prettyprint">
 * AndroidLibUtil.getIntSharedPreference
 * </pre>
 * 
 */
public final class AndroidLibUtil {
	
	/** Log tag.*/
	private static final String TAG = AndroidLibUtil.class.getSimpleName();
	
	/** Current application. */
	private static Application mCurrentApplication = null;
	
	/**
	 * Returns the current application the library was included in.
	 * 
	 * @return The current application of the Android device.
	 */
	public static final Application getApplication() {
		// The application is looked up only once; after a non-null result every call returns the
		// cached value.
		if (mCurrentApplication == null) {
			// A thread without a Looper posts the lookup to the main thread and waits for it
			// there. Threads that have a Looper, the main thread included, do the lookup directly,
			// which avoids waiting on a post that the waiting thread itself would have to run.
			if (Looper.myLooper() == null) {
				Looper mainLooper = Looper.getMainLooper();
				final Handler handler = new Handler(mainLooper);
				final _syncObject lock = new _syncObject();
				handler.post(new Runnable() {
					public void run() {
						try {
							getApplicationInner();
							// The flag is cleared only after getApplicationInner returns without
							// throwing. If the lookup throws, the caller's loop never ends.
							synchronized (lock) {
								try {
									lock.unlock();
									lock.notify();
								} catch (Exception e) {
								}
							}
						} catch (Exception e) {
						}
					}
				});
				// wait(100) wakes up every 100 ms to check hasLock again, so a notify sent before
				// the wait began cannot leave the caller blocked.
				synchronized (lock) {
					while (lock.hasLock()) {
						try {
							lock.wait(100);
						} catch (Exception e) { }
					}
				}
			} else {
				getApplicationInner();
			}
		}
		// Returns null when the reflective lookup failed.
		return mCurrentApplication;
	}
	
	/**
	 * Load the current application
	 */
	private static final void getApplicationInner(){
		// Any failure is logged and swallowed, which leaves mCurrentApplication as it was.
		try {
			Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
			Method getter = activityThreadClazz.getMethod("currentActivityThread", new Class[]{});
			Object activityThread = getter.invoke(activityThreadClazz, new Object[]{});
			Method getter2 = activityThreadClazz.getMethod("getApplication", new Class[]{});
			mCurrentApplication = (Application) getter2.invoke(activityThread, new Object[]{});
		} catch (ExceptionInInitializerError e) {
			Log.e(TAG,e.toString());
		} catch (LinkageError e){
			Log.e(TAG,e.toString());
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}	
	}
	
	/**
	 * Queries the shared preferences of another project
	 * 
	 * @param key
	 *            Key of the preference to read.
	 * @return The integer value of the shared preference
	 */
	public static int getIntSharedPreference(String key) {
		// -2 means the preference could not be read at all. -1 means the key is missing from the
		// preferences.
		int value = -2;
		try {
			String PACKAGE = "com.ixrilia.android.js1.quickstart";
			String PREFERENCE = "preference";
			Application curApp = getApplication();
			Context context = curApp.createPackageContext(PACKAGE,
					Context.CONTEXT_RESTRICTED);
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCE,
					Context.MODE_PRIVATE);

			value = prefs.getInt(key, -1);
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}

		return value;
	}

	/**
	 * Fetch a file from another Android project.
	 * 
	 * @param fileName
	 *            The name of the file in the /data/data directory of the parent
	 *            project.
	 * @return The file input stream object in the parent project.
	 */
	public static FileInputStream getSharedInputFile(String fileName) {
		// Returns null if the file does not exist or the package context could not be created.
		FileInputStream inputFile = null;
		try {
			String PACKAGE = "com.ixrilia.android.js1.quickstart";
			Application curApp = getApplication();

			Context context = curApp.createPackageContext(PACKAGE,
					Context.CONTEXT_RESTRICTED);
			File inputFilePath = context.getFileStreamPath(fileName);

			if (inputFilePath.exists()) {
				inputFile = context.openFileInput(inputFilePath.getName());
			}
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		return inputFile;
	}
	
	/**
	 * Sync Object for locking.
	 */
	static class _syncObject {
		/**
		 * Starts locked; unlock clears it just once.
		 */
		private boolean spinLock = true;
		public _syncObject() {}
		public void unlock() { spinLock = false; }
		public boolean hasLock() { return spinLock; }
	};
}
