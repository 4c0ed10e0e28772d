/*
 * Follows one invite round trip through BrotherhoodActivity. An invitation arrives in the launch
 * intent; an invite screen is then opened from the engine, and the ids of the sent invitations
 * come back to it.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorrovo.v3x.InviteAPI;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void invitesOpenTheInviteScreenAndSentAndReceivedInvitationsReachTheEngine() {
        Game.reset();
        Game.grantStorage();
        // The launch intent carries a deep link and an invitation id. The engine receives both as
        // nativeAppInviteReceived during launch, before startGame.
        BrotherhoodActivity activity = Game.launch(new Intent(RuntimeEnvironment.getApplication(), BrotherhoodActivity.class)
                .putExtra(AppInviteInvitation.DEEP_LINK, "https://example.com/clan/7").putExtra(AppInviteReferral.INVITATION_ID, "inv-7")).get();
        assertTrue(Game.engine().toString(), Game.engine().contains("InviteAPI.nativeAppInviteReceived(\"https://example.com/clan/7\", \"inv-7\")"));
        Game.startGame(activity);

        // The JSON fields map onto the screen's extras. title becomes TITLE, body becomes MESSAGE,
        // link and image become the DEEP_LINK and CUSTOM_IMAGE URIs, and action becomes
        // CALL_TO_ACTION.
        InviteAPI.nativeAppInviteStart("{\"title\":\"Join my clan\",\"body\":\"Fight beside me\",\"link\":\"https://example.com/clan/42\","
                + "\"image\":\"https://example.com/clan.png\",\"action\":\"Join\"}");
        // The started screen is read only after the main looper has run.
        Game.idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppInviteInvitation.ACTION, screen.intent.getAction());
        assertEquals("Join my clan", screen.intent.getStringExtra(AppInviteInvitation.TITLE));
        assertEquals("Fight beside me", screen.intent.getStringExtra(AppInviteInvitation.MESSAGE));
        assertEquals(Uri.parse("https://example.com/clan/42"), screen.intent.getParcelableExtra(AppInviteInvitation.DEEP_LINK));
        assertEquals(Uri.parse("https://example.com/clan.png"), screen.intent.getParcelableExtra(AppInviteInvitation.CUSTOM_IMAGE));
        assertEquals("Join", screen.intent.getStringExtra(AppInviteInvitation.CALL_TO_ACTION));

        // A cancelled result sends nothing to the engine. An OK result hands RESULT_IDS on to the
        // engine as one JSON array string.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertFalse(Game.engine().toString().contains("nativeAppInviteSent"));
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.RESULT_IDS, new String[] { "id-1", "id-2" }));
        assertTrue(Game.engine().toString(), Game.engine().contains("InviteAPI.nativeAppInviteSent(\"[\"id-1\",\"id-2\"]\")"));
    }
}
