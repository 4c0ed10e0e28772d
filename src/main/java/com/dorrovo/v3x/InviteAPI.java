package com.dorrovo.v3x;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * abstract base class for InviteAdapter
 */
public abstract class InviteAPI {

	/**
	 * Single static slot: each call to addAdapter replaces the previous activity and adapter.
	 */
	public static Activity activity;
	public static InviteAPI adapter;

	public static InviteAPI addAdapter(Activity activity, InviteAPI adapter) {
		InviteAPI.activity = activity;
		InviteAPI.adapter = adapter;
		return InviteAPI.adapter;
	}

	/**
	 * will be called after activity.onActivityResult is called.
	 * @param requestCode request code
	 * @param resultCode result code
	 * @param data result data
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * will be called from nativeAppInviteStart
	 * @param activity activity
	 * @param text invite body
	 * @param title invite title
	 * @param deepLink link
	 * @param image image
	 * @param imageAction action
	 */
	public abstract void sendInvite(Activity activity, String text, String title, String deepLink, String image, String imageAction);

	/* Callback Methods */

	public static void onCompletedInvitation(String outInvites) {
		Logger.d("InviteAPI", "onCompletedInvitation");
		Logger.d("InviteAPI", "| " + outInvites);
		nativeAppInviteSent(outInvites);
	}

	public static void onReceivedInvitation(String payload, String invitationId) {
		Logger.d("InviteAPI", "onReceivedInvitation");
		Logger.d("InviteAPI", "| " + payload);
		Logger.d("InviteAPI", "| " + invitationId);
		nativeAppInviteReceived(payload, invitationId);
	}

	/* Native Methods */

	public static void nativeAppInviteStart(String message){
		// With no adapter registered the invite is dropped and only an error is logged.
		if (adapter == null) {
			Logger.e("InviteAPI", "nativeAppInviteInvitation: FAILED");
			return;
		}

		Logger.d("InviteAPI", "nativeAppInviteInvitation");
		Logger.d("InviteAPI", message);

		try {
			// All five keys are required; a missing key throws, and the invite is then silently
			// skipped. The link is the only value not unescaped.
			JSONObject json = new JSONObject(message);
			String title = Utils.unescapeJava(json.getString("title"));
			String text = Utils.unescapeJava(json.getString("body"));
			String deepLink = json.getString("link");
			String image = Utils.unescapeJava(json.getString("image"));
			String imageAction = Utils.unescapeJava(json.getString("action"));

			adapter.sendInvite(activity, text, title, deepLink, image, imageAction);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static native void nativeAppInviteSent(String outInvites);
	public static native void nativeAppInviteReceived(String payload, String invitationId);
}
