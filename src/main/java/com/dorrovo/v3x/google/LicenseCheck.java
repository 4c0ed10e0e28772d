package com.dorrovo.v3x.google;

import android.app.Activity;
import android.content.Context;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

public class LicenseCheck 
{
	LicenseChecker mChecker;
	AppLicenseCheckerCallback mLicenseCheckerCallback;
	
	public void onDestroy()
	{
		// Requires onCreate to have run first, because mChecker is only assigned there; calling
		// this earlier throws a NullPointerException.
		mChecker.onDestroy();
	}
	
	public void onCreate(Context mContext, String android_id, String publicBase64Key)
	{
		mLicenseCheckerCallback = new AppLicenseCheckerCallback(mContext);
		
        mChecker = new LicenseChecker(
            mContext, 
            new ServerManagedPolicy(mContext,
                new AESObfuscator(SALT, mContext.getPackageName(), android_id)),
            publicBase64Key 		  // Your public licensing key.
            );
        
        mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
    // Placeholder salt
    private static final byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};    
 
    class AppLicenseCheckerCallback
    					 implements LicenseCheckerCallback {
        	Context mContext;
        	/**
        	 * Counts RETRY denials and starts at 0. It is never reset, so the sixth and any later
        	 * RETRY denial triggers onLicenseCheckFailed, as does any non-RETRY denial.
        	 */
        	int mRetry;
        	
        	public AppLicenseCheckerCallback(Context iContext)
        	{
        		mContext = iContext;
        	}

            @Override
            public void allow(
                    final int policyReason) {
                // The cast requires the Context passed to onCreate to be an Activity, otherwise a
                // ClassCastException is thrown; dontAllow makes the same cast.
                if (((Activity)mContext).isFinishing()) {
                	// don't update UI if Activity is finishing
                    return;
                }
            }

        	@Override
            public void dontAllow(
                    final int policyReason) {
                if (((Activity)mContext).isFinishing()) {
                    // don't update UI if Activity is finishing
                    return;
                }
                
                // retry up to five times if RETRY had been returned
                if (policyReason==Policy.RETRY && mRetry<5) {
                	mRetry++;
            	} else 
            		((AppActivityGooglePlay)AppActivity.mSingleton).onLicenseCheckFailed();
        	}

            @Override
            public void applicationError(int errorCode) {
            	Logger.v("LicenseCheck", "applicationError: " + errorCode);
            }
        }         
}
