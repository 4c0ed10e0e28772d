package com.dorrovo.v3x;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.dorrovo.v3x.messaging.NotificationAPI;

/**
 * What the GCM services report: a registration id is the push token, kept through NotificationAPI
 * (an unregistered one is dropped), and a received payload.
 */
public class ProductionServices {

	static final String TAG = "ProductionServices";

	public static void RegisterForNotifications(String sku, String registrationId, boolean register) {
		sendRequestToServer(AppActivity.getContext(), registrationId, register);
	}

	/**
	 * Once the token is kept, GCMRegistrar learns that it reached the server, so a later
	 * unregister is handed on too.
	 */
	public static void sendRequestToServer(Context context, String registrationId, boolean register) {
		// Unregistering passes null, which drops the stored token.
		NotificationAPI.setPushToken(context, register ? registrationId : null);
		// Runs after the token is stored, so the registrar's server flag follows the stored token.
		GCMRegistrar.setRegisteredOnServer(context, register);
	}

	public static void onReceivePayload(Context context, String payload) {
		// The payload is only logged.
		Logger.v(TAG, "Payload: " + payload);
	}
}
