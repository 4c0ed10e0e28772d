package com.dorrovo.v3x.messaging;

import android.content.Context;

/**
 * Base of the push adapters: an adapter asks the push service for the token, and the token it is
 * given is kept for the program.
 */
public abstract class NotificationAPI {

	/**
	 * Set by the adapter's constructor; one value shared by every instance.
	 */
	public static String ARN;

	public abstract String getPushAuthorizationToken(Context context);

	public abstract void askForPushAuthorization(Context context);

	/**
	 * Keeps the token in the app's preferences ("NotificationAPI", key "pushToken"), so it
	 * outlives the process; a null token removes the kept one.
	 */
	public static void setPushToken(Context context, String token) {
		// apply() writes to disk in the background and reports no failure, but readers in this
		// process see the new value at once.
		context.getSharedPreferences("NotificationAPI", Context.MODE_PRIVATE).edit().putString("pushToken", token).apply();
	}
}
