package com.dorrovo.brotherhood.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.dorrovo.brotherhood.R;
import com.dorrovo.brotherhood.rlxApplication;

/**
 * mContext must be an Activity, because allow and dontAllow cast it to one.
 */
class AppLicenseCheckerCallback implements LicenseCheckerCallback {
	Context mContext = null;
	int mRetry;

	public AppLicenseCheckerCallback(Context iContext) {
		mContext = iContext;
	}

	/**
	 * Allow use. App is licensed.
	 */
	@Override
	public void allow(int reason) {
		// A finishing activity can no longer show UI, so the result is dropped.
		if (((Activity) mContext).isFinishing()) {
			return;
		}
		Log.v("License", "allow");
	}

	/**
	 * Helper to display an alert box with the given text.
	 * @param result - id of the string shown in the alert box
	 */
	public void displayResult(int result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(result))
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Application is not licensed and should not allow user access.
	 */
	@Override
	public void dontAllow(int reason) {
		if (((Activity) mContext).isFinishing()) {
			return;
		}

		// A RETRY response is counted up to 5 times and produces no dialog. After that, or on any
		// other denial, the user is told and the license is marked expired.
		if (reason == Policy.RETRY && mRetry < 5) {
			// If the reason received from the policy is RETRY and max 5
			// retries
			mRetry = mRetry + 1;

		} else {
			// Otherwise, the user is not licensed to use this app: tell the
			// user and notify the application.
			displayResult(R.string.LVL_DONTALLOW);
			rlxApplication.onLicenseExpired();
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
