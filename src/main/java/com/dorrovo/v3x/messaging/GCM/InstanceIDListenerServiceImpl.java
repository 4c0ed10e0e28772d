/*
 * Handles Firebase instance ID token refreshes by fetching the current token and passing it to
 * NotificationAPI.setPushToken along with the application context.
 */
package com.dorrovo.v3x.messaging.GCM;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.messaging.NotificationAPI;

public class InstanceIDListenerServiceImpl extends FirebaseInstanceIdService {
    static final String TAG = "NotificationAPI";

    @Override
    public void onTokenRefresh() {
        refreshAllTokens();
    }

    private void refreshAllTokens() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d(TAG, "Refreshed token");
        // Passes the application context, which outlives this service instance, along with the
        // token exactly as fetched.
        NotificationAPI.setPushToken(this.getApplicationContext(), refreshedToken);
    }
}
