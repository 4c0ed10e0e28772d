// Stand-in for Play services' app invites (com.google.android.gms.appinvite; the service was shut
// down and can't be had). The invite screen is an Intent started for a result; the fields are its
// extras, and a screen that sent invitations answers RESULT_OK with their ids under RESULT_IDS.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    public static final String ACTION = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    public static final String TITLE = "com.google.android.gms.appinvite.TITLE";
    public static final String MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
    public static final String DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
    public static final String CUSTOM_IMAGE = "com.google.android.gms.appinvite.CUSTOM_IMAGE";
    public static final String CALL_TO_ACTION = "com.google.android.gms.appinvite.CALL_TO_ACTION";
    public static final String RESULT_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    /**
     * The ids of the invitations that the screen sent; none for a cancelled screen.
     */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = (resultCode == Activity.RESULT_OK && result != null) ? result.getStringArrayExtra(RESULT_IDS) : null;
        return ids == null ? new String[0] : ids;
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION);

        public IntentBuilder(CharSequence title) {
            intent.putExtra(TITLE, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(MESSAGE, message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra(DEEP_LINK, deepLink);
            return this;
        }

        public IntentBuilder setCustomImage(Uri image) {
            intent.putExtra(CUSTOM_IMAGE, image);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra(CALL_TO_ACTION, text);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
