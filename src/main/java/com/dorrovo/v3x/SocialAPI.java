/*
 * Base class for social-network adapters, with static bridge methods that native code calls. Each
 * bridge looks up an adapter through AppActivity.instance.getSocialAPI and forwards the call when
 * one exists. Otherwise it returns a neutral value: "", 0 or false. Bridges that take socialId
 * pass it through, while the permission, share and invite bridges always request id 1.
 */
package com.dorrovo.v3x;

import android.app.Application;
import android.content.Intent;

/**
 * abstract base class for SocialAdapters
 */
public abstract class SocialAPI implements Application.ActivityLifecycleCallbacks {

	public static int status;

	public static int requestCodeLogin = 200;
	public static int requestCodeShare = 400;

	/**
	 * will be called after activity.onActivityResult is called.
	 * @param requestCode request code
	 * @param resultCode result code
	 * @param data result data
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract String getAccessToken();
	public abstract int getSignInStatus();

	public abstract long getExpirationDate();

	public abstract String getDialogResult();
	public abstract int getDialogStatus();

	public abstract boolean requestNewPublishPermissions(String permission);
	public abstract boolean requestNewReadPermissions(String permission);
	public abstract boolean hasPermission(String permission);

	public abstract int presentShareLink(String uri);
	public abstract int presentSharePhoto(String jpegImage);
	public abstract int presentAppInvite(String appLinkUrl);

	public abstract boolean signIn(boolean allowUi, String scope);
	public abstract boolean logout();

	/* Native Methods */

	public static String nativeGetAccessToken(int socialId) {
		// A null adapter means no social API is available for that id, so the neutral "" is
		// returned.
		SocialAPI api = AppActivity.instance.getSocialAPI(socialId);
		if(api != null)
			return api.getAccessToken();
		return "";
	}

	public static String nativeGetDialogResult(int socialId) {
		SocialAPI api = AppActivity.instance.getSocialAPI(socialId);
		if(api != null)
			return api.getDialogResult();
		return "";
	}

	public static int nativeGetDialogStatus(int socialId) {
		SocialAPI api = AppActivity.instance.getSocialAPI(socialId);
		if(api != null)
			return api.getDialogStatus();
		return 0;
	}

	public static int nativeGetSignInStatus(int socialId) {
		SocialAPI api = AppActivity.instance.getSocialAPI(socialId);
		if(api != null)
			return api.getSignInStatus();
		return 0;
	}

	public static String nativeGetExpirationDate(int socialId) {
		SocialAPI api = AppActivity.instance.getSocialAPI(socialId);
		// The long is turned into decimal text, so 1500 becomes "1500". A missing adapter gives
		// "".
		if(api != null)
			return ""+api.getExpirationDate();
		return "";
	}

	public static int nativeRequestNewPublishPermissions(String permission) {
		SocialAPI api = AppActivity.instance.getSocialAPI(1);
		// The boolean result becomes 1 or 0 for native code. No adapter also gives 0.
		if(api != null)
			return api.requestNewPublishPermissions(permission) ? 1 : 0;
		return 0;
	}

	public static int nativeRequestNewReadPermissions(String permission) {
		SocialAPI api = AppActivity.instance.getSocialAPI(1);
		if(api != null)
			return api.requestNewReadPermissions(permission) ? 1 : 0;
		return 0;
	}

	public static boolean nativeHasPermission(String permission) {
		SocialAPI api = AppActivity.instance.getSocialAPI(1);
		if(api != null)
			return api.hasPermission(permission);
		return false;
	}

	public static void nativePresentShareLink(String uri) {
		SocialAPI api = AppActivity.instance.getSocialAPI(1);
		// The int returned by presentShareLink is not passed back. The photo and invite bridges
		// behave the same way.
		if(api != null)
			api.presentShareLink(uri);
	}

	public static void nativePresentSharePhoto(String jpegImage) {
		SocialAPI api = AppActivity.instance.getSocialAPI(1);
		if(api != null)
			api.presentSharePhoto(jpegImage);
	}

	public static void nativePresentAppInvite(String appLinkUrl) {
		SocialAPI api = AppActivity.instance.getSocialAPI(1);
		if(api != null)
			api.presentAppInvite(appLinkUrl);
	}

	public static int nativeSignIn(int socialId, int allowUI, String scopes) {
		SocialAPI api = AppActivity.instance.getSocialAPI(socialId);
		if(api != null) {
			// Returns 0 in both branches and drops signIn's result. Native code can read the state
			// through nativeGetSignInStatus.
			api.signIn(allowUI != 0, scopes);
			return 0;
		} else {
			Logger.v("SocialAPI", "No Social API enabled");
		}
		return 0;
	}

	public static void nativeLogout(int socialId) {
		SocialAPI api = AppActivity.instance.getSocialAPI(socialId);
		if(api != null)
			api.logout();
	}
}
