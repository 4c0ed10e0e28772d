// Stand-in for the Facebook SDK's login manager (its instance is LoginManager.getInstance()).
// logInWithReadPermissions(activity, permissions) and logInWithPublishPermissions(activity,
// permissions) start an activity for a result: action "com.facebook.login.LoginManager.LOGIN",
// request code 0xFB01, extras "permissions" (string list) and "publish". The host's answer, handed
// on through the callback manager, decides: RESULT_CANCELED cancels; an "error" extra or a missing
// "token" is an error; otherwise the current token is made from "token", "expires" (ms since 1970)
// and "permissions" (string list) and the running token trackers are told. logOut() clears the
// current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.put(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            String token = data == null ? null : data.getStringExtra("token");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (error != null || token == null) {
                callback.onError(new FacebookException(error));
            } else {
                List<String> granted = data.getStringArrayListExtra("permissions");
                AccessToken accessToken = new AccessToken(token, new Date(data.getLongExtra("expires", 0)),
                        granted == null ? new ArrayList<String>() : granted);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    /**
     * Neither login checks the kind of its permissions; the SDK's throws FacebookException when
     * read and publish permissions are mixed up.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        start(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        start(activity, permissions, true);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void start(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent("com.facebook.login.LoginManager.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        intent.putExtra("publish", publish);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
