// Stand-in for Play services' app invites (see AppInviteInvitation): reads a received invitation
// from a launch intent, which carries it as the string extras DEEP_LINK and INVITATION_ID.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    public static final String INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.hasExtra(INVITATION_ID);
    }

    public static String getDeepLink(Intent intent) {
        return intent.getStringExtra(AppInviteInvitation.DEEP_LINK);
    }

    public static String getInvitationId(Intent intent) {
        return intent.getStringExtra(INVITATION_ID);
    }
}
