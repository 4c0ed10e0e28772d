/*
 * Receives Google Cloud Messaging callbacks, reports registration changes to ProductionServices
 * and turns each incoming message into a system notification through TimeNotification. App startup
 * must call the static onCreate with a Context. It checks the device and manifest, then requests
 * registration only when no registration id is stored, and the library later answers through
 * onRegistered. Each message's "message" extra is shown, and its "userInfo" extra, when present,
 * is also forwarded as a payload.
 */
package com.dorrovo.brotherhood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.ProductionServices;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * The registrar call in onCreate and the base-class constructor both take this one sender id.
	 */
	private static final String gpgs_id = "YOUR_GCM_SENDER_ID";	// GCM sender id
	/**
	 * Sent with every register and unregister report to ProductionServices.
	 */
	private static final String sku_id = "12";	// SKU
	
	private static BrotherhoodActivity GetActivity() {
		return (BrotherhoodActivity) AppActivity.instance;
	}
	
	public void createNotification(Context context, String message, String user_info) {
		{
			// Every push uses ID 0, so each new message replaces the one already shown. The time
			// is given in seconds because ScheduleNotification multiplies it by 1000.
			TimeNotification.ScheduleNotification(context, 0, System.currentTimeMillis()/1000,
					getString(R.string.app_name), getString(R.string.app_name), message, user_info);
		}
	}

	public static void onCreate(Context context) {
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			final String regId = GCMRegistrar.getRegistrationId(context);
			// An empty stored id means this device has no registration yet.
			if (regId.equals("")) {
				GCMRegistrar.register(context, GCMIntentService.gpgs_id);
			} else {
				Log.v(TAG, "Already registered");
			}
		} catch (Throwable exp) {
			// Catching Throwable keeps startup running when the device or manifest check fails.
			Log.w(TAG, "onCreate error: " + exp);
		}
	}

	public GCMIntentService() {
		super(gpgs_id);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		ProductionServices.RegisterForNotifications(sku_id, registrationId, true);
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// Unregistration is reported only when the library records a registration on the server.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ProductionServices.RegisterForNotifications(sku_id, registrationId, false);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message.");
		Bundle data = intent.getExtras();
		if(data != null) {
			String userInfo = (String)data.get("userInfo");
			String msg = (String)data.get("message");
			Log.i(TAG, "Payload: " + userInfo);
			createNotification(context, msg, userInfo);
			if(userInfo != null) {
				ProductionServices.onReceivePayload(context, userInfo);
			}
		}
		else
		{
			// Without extras, a "?" notification is still posted, with no payload.
			createNotification(context,"?",null);
		}
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}
}
