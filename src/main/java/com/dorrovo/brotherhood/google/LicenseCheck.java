package com.dorrovo.brotherhood.google;

import android.content.Context;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseCheck {
	// You should also modify this salt
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0 };

	// Important, keep track of the current callback
	AppLicenseCheckerCallback mLicenseCheckerCallback;

	// Important, keep track of the current checker
	LicenseChecker mChecker;

	/**
	 * Must follow onCreate; mChecker is null before that, so calling this first throws.
	 */
	public void onDestroy() {
		mChecker.onDestroy();
	}

	public void onCreate(Context mContext, String deviceId,
			String base64EncodedPublicKey) {

		// Construct the LicenseCheckerCallback. The library calls this when
		// done.
		mLicenseCheckerCallback = new AppLicenseCheckerCallback(mContext);

		// Construct the LicenseChecker with a Policy and base64 encoded public key for validating the signature.
		mChecker = new LicenseChecker(mContext,
				new ServerManagedPolicy(mContext, new AESObfuscator(SALT,
						mContext.getPackageName(), deviceId)),
				base64EncodedPublicKey);
		// Call the library to check if license is valid
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
}
