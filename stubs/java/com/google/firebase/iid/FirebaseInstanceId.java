// Stand-in for the Firebase instance-id library (com.google.firebase.iid; the push service cannot be
// had): the push token of this install, made on first ask and kept in the app's preferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        String token = preferences().getString("token", null);
        // Never null in this stub; the library gives null until a token exists.
        return token != null ? token : newToken();
    }

    /**
     * Makes a new token for this install and keeps it in place of the old one.
     */
    synchronized String newToken() {
        String token = UUID.randomUUID().toString();
        preferences().edit().putString("token", token).apply();
        return token;
    }

    private static SharedPreferences preferences() {
        return ActivityThread.currentApplication().getSharedPreferences(FirebaseInstanceId.class.getName(), 0);
    }
}
