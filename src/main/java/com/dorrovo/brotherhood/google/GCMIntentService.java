/*
 * Receives Google Cloud Messaging callbacks for the app. onCreate registers the device with the
 * sender id from resources when no registration id is stored yet. Registration and unregistration
 * results go to ProductionServices with a true or false flag. Each incoming message becomes a
 * notification stamped with the current time, and its userInfo payload is forwarded for
 * processing. GetActivity reads AppActivity.instance, so the registration paths rely on that being
 * set beforehand.
 */
package com.dorrovo.brotherhood.google;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.dorrovo.brotherhood.R;
import com.dorrovo.brotherhood.TimeNotification;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.ProductionServices;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    
    //========================================================================
    private static AppActivity GetActivity () {
    	// Returns whatever AppActivity.instance holds, so callbacks arriving before that is set
    	// pass it on unchanged.
    	return AppActivity.instance;
    }
    
	/**
	 * The time passed is the current epoch time in seconds (milliseconds divided by 1000), and the
	 * app name string is passed for two arguments.
	 */
	public void createNotification (Context in_Context, String in_Message, String in_userInfo)
    {
		// Time Notification
		TimeNotification.ScheduleNotification (in_Context,
				0,
				System.currentTimeMillis() / 1000,
				getString(R.string.app_name),
				getString(R.string.app_name),
				in_Message,
				in_userInfo);
    }

	public static void onCreate(Context context)
	{
 		// Catching Throwable means any failure here is only logged as a warning, including
 		// checkDevice or checkManifest rejecting the setup, or a null activity.
 		try {
            GCMRegistrar.checkDevice(context);
            // Make sure the manifest was properly set
            GCMRegistrar.checkManifest(context);
            String regId = GCMRegistrar.getRegistrationId(context);
            // GCMRegistrar returns an empty string when no registration id has been stored, so
            // registration runs only once per stored id.
            if (regId.equals("")) {
            	GCMRegistrar.register(context, GetActivity().getString (R.string.gpgs_id));
            } else {
                Log.v(TAG, "Already registered");
            }
        }
        catch (Throwable exp) {
        	Log.w(TAG, "onCreate error: " + exp);
        }
    }
	//========================================================================

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        ProductionServices.sendRequestToServer(GetActivity(), registrationId, true);
    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        if (GCMRegistrar.isRegisteredOnServer(context)) {
        	// The false flag is sent only when GCMRegistrar still records the device as registered
        	// on the server.
        	ProductionServices.sendRequestToServer(GetActivity(), registrationId, false);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message.");
        Bundle extra = intent.getExtras();
        
    	if (extra != null)
    	{
	    	// Either value may be null; a null message still reaches createNotification.
	    	String userInfo = (String)extra.get("userInfo");
			String message = (String)extra.get("message");
	
	        Log.i(TAG, "Payload: " + userInfo);
	
			createNotification (context, message, userInfo);
	
			// The payload is forwarded only when present, after the notification has been created.
			if (userInfo != null) {
				// Process received payload
		        ProductionServices.onReceivePayload(context, userInfo);
			}
    	} else {
    		// A message without extras still produces a notification, with "?" as its text and no
    		// userInfo.
    		createNotification (context, "?", null);
    	}
    }

    /**
     * Method called on Receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Whether to retry is left to the base class's decision.
        return super.onRecoverableError(context, errorId);
    }
}
