package app.googleplay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.dorrovo.v3x.AppActivity;

import app.resources.StringResources;

/**
 * Runs the license check when the main activity is created and releases the checker when it is
 * destroyed.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
	// You should also modify this salt
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0 };

    public CallbackHolder activity;
    public LicenseChecker listener;

    /**
     * Made while AppActivity.instance is created, before its onCreate reaches the lifecycle
     * callbacks.
     */
    public ActivityLifecycleTracker() {
        AppActivity mContext = AppActivity.instance;
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Construct the LicenseCheckerCallback. The library calls this when
		// done.
		activity = new CallbackHolder();

		// Construct the LicenseChecker with a Policy and base64 encoded public key for validating the signature.
		listener = new LicenseChecker(mContext,
				new ServerManagedPolicy(mContext, new AESObfuscator(SALT,
						mContext.getPackageName(), deviceId)),
				mContext.getString(StringResources.gp_key));
    }

    public class CallbackHolder implements LicenseCheckerCallback {
	int mRetry;

	/**
	 * Allow use. App is licensed.
	 */
	@Override
	public void allow(int reason) {
		// A finishing activity can no longer show UI, so the result is dropped.
		if (AppActivity.instance.isFinishing()) {
			return;
		}
		Log.v("License", "allow");
		AppActivity.instance.licenseAllowed = true;
		AppActivity.instance.startApp();
	}

	/**
	 * Application is not licensed and should not allow user access.
	 */
	@Override
	public void dontAllow(int reason) {
		if (AppActivity.instance.isFinishing()) {
			return;
		}

		// A RETRY response is counted up to 5 times and produces no dialog. After that, or on any
		// other denial, the user is told and the app stays unlicensed.
		if (reason == Policy.RETRY && mRetry < 5) {
			// If the reason received from the policy is RETRY and max 5
			// retries
			mRetry = mRetry + 1;

		} else {
			// Otherwise, the user is not licensed to use this app: tell the
			// user and notify the application.
			AppActivity.instance.licenseAllowed = false;
			((GooglePlayActivity) AppActivity.instance).showPiracyDialog(StringResources.text_piracy, StringResources.text_quit);
		}
	}

	/**
	 * Error in application.
	 */
	@Override
	public void applicationError(int errorCode) {
		Log.v("License", "applicationError: " + errorCode);
	}
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only reacts to AppActivity.instance; other activities and a null checker are ignored.
        if (activity == AppActivity.instance && listener != null) {
            // The check runs on every creation of the main activity, including recreations after
            // configuration changes.
            listener.checkAccess(this.activity);
        }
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

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == AppActivity.instance && listener != null) {
            // Frees the checker only with the main activity; listener is not cleared, so it may be
            // used again.
            listener.onDestroy();
        }
    }
}
