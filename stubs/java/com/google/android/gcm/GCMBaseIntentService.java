// Stand-in for the old GCM client library's service base (com.google.android.gcm; the push service
// cannot be had): hands a registration to onRegistered, and a message that reaches the service to
// onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String senderId) {
        super(senderId);
    }

    protected abstract void onRegistered(Context context, String registrationId);

    /**
     * Nothing unregisters through this stand-in, so it never calls this.
     */
    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    /**
     * The stand-in keeps no messages back, so it never reports deleted ones.
     */
    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * The stand-in has no errors to retry; true asks for a retry.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            // Error and unregistration answers are not read here; the library routes them to
            // onError and onUnregistered.
            onRegistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }
}
