package app.googleplay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.dorrovo.v3x.AppActivity;

/**
 * Runs the license check when the main activity is created and releases the checker when it is
 * destroyed.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public CallbackHolder activity;
    public LicenseChecker listener;

    public class CallbackHolder implements LicenseCheckerCallback {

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
