package app.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorrovo.v3x.InviteAPI;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Google app invites: the engine's invite opens the invite screen, whose sent invitation ids go
 * back to the engine; a launch that carries a received invitation is handed to the engine when
 * the adapter is made.
 */
public class GoogleInviteApi extends InviteAPI
    {
    public static final int REQUEST_INVITE = 9010;

    public GoogleInviteApi(Activity activity)
        {
        // Only the intent the activity holds when the adapter is made is checked for a referral.
        Intent intent = activity.getIntent();
        if (AppInviteReferral.hasReferral(intent))
            {
            onReceivedInvitation(AppInviteReferral.getDeepLink(intent), AppInviteReferral.getInvitationId(intent));
            }
        }

    @Override
    public void sendInvite(final Activity activity, String text, String title, String deepLink, String image, String imageAction)
        {
        // deepLink and image must not be null, because Uri.parse throws on null.
        final Intent intent = new AppInviteInvitation.IntentBuilder(title)
                .setMessage(text)
                .setDeepLink(Uri.parse(deepLink))
                .setCustomImage(Uri.parse(image))
                .setCallToActionText(imageAction)
                .build();
        // The intent is built on the calling thread; only starting the screen needs the UI thread.
        activity.runOnUiThread(new Runnable()
            {
            @Override
            public void run()
                {
                activity.startActivityForResult(intent, REQUEST_INVITE);
                }
            });
        }

    // A cancelled screen sends nothing; otherwise the ids go to the engine as a JSON array.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        if (requestCode != REQUEST_INVITE || resultCode != Activity.RESULT_OK)
            {
            return;
            }
        // For example, two sent invitations with ids a and b reach the engine as ["a","b"].
        onCompletedInvitation(new JSONArray(Arrays.asList(AppInviteInvitation.getInvitationIds(resultCode, data))).toString());
        }
    }
