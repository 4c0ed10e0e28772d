/*
 * Reads the Firebase instance ID token and logs it. It either returns the token, or passes it to
 * the inherited setPushToken when it is non-null.
 */
package com.dorrovo.v3x.messaging.GCM;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.messaging.NotificationAPI;

public class NotificationAPIImpl extends NotificationAPI {
	
	public NotificationAPIImpl(String ARN) {
		super();
		
		// ARN is a static field of NotificationAPI, so this value is shared by every instance.
		NotificationAPI.ARN = ARN;
	}

	public NotificationAPIImpl() {
	}
	
	@Override
	public String getPushAuthorizationToken(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Logger.v("NotificationAPI","Token: " + token );
        return token;
	}
	
	@Override	
	public void askForPushAuthorization(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        // A null token is skipped, so setPushToken only receives a real token.
        if(null != token) {
			Logger.v("NotificationAPI","Token: " + token );
			setPushToken(context,token);
        }
	}	
}
