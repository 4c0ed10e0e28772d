/*
 * Tests the social adapter at index 2 on a launched BrotherhoodActivity: login, token,
 * permissions, link and photo shares, and the launch app link. Flows are started through
 * SocialAPI's static entry points or the activity's getSocialAPI(2). The test then plays the host
 * by answering the activity that the game started for a result, with a chosen result code and
 * intent. Statuses are read after each answer: 200 after success, 400 after a cancel or an error
 * extra, 500 when a share could not start, and 0 while a sign-in is still pending.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.SocialAPI;

import app.platform.FacebookApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each test gets a fresh game from reset and launch, and a sign-out after it.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * A fixed millisecond expiry put into the login answer; nativeGetExpirationDate must give it
     * back as its decimal string.
     */
    private static final long EXPIRES = 4102444800000L;

    private BrotherhoodActivity game;

    @Before
    public void reset() {
        Game.reset();
        game = Game.launch();
    }

    @After
    public void signOut() {
        // Signing out after every test keeps a granted token out of the next one.
        SocialAPI.nativeLogout(2);
    }

    /** Answers the activity that the game started for a result, as the host would. */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
        ShadowActivity host = shadowOf(game);
        // Takes the next activity started for a result and feeds the answer back through the
        // activity's result path with the same intent.
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        host.receiveResult(started.intent, resultCode, data);
        return started;
    }

    private static Intent loggedIn(String... granted) {
        // The login answer as the host gives it: token, expiry and the granted permissions as a
        // string list, which is empty when no names are passed.
        return new Intent().putExtra("token", "tok-1").putExtra("expires", EXPIRES)
                .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList(granted)));
    }

    private ShadowActivity.IntentForResult signIn(int resultCode, Intent data) {
        // Permissions are given as one comma string with spaces; the first test checks they arrive
        // split and trimmed as email and public_profile.
        SocialAPI.nativeSignIn(2, 1, "email , public_profile");
        // Idle runs before the answer, because the login activity is looked up only after it.
        Game.idle();
        return answer(resultCode, data);
    }

    @Test
    public void signInWithTheLoginScreenSucceedsCancelsOrFails() {
        ShadowActivity.IntentForResult login = signIn(Activity.RESULT_OK, loggedIn("email"));
        assertEquals("com.facebook.login.LoginManager.LOGIN", login.intent.getAction());
        assertEquals(0xFB01, login.requestCode);
        assertEquals(Arrays.asList("email", "public_profile"), login.intent.getStringArrayListExtra("permissions"));
        assertEquals(200, SocialAPI.nativeGetSignInStatus(2));

        signIn(Activity.RESULT_CANCELED, null);
        assertEquals(400, SocialAPI.nativeGetSignInStatus(2));

        // RESULT_OK with an error extra still counts as a failed sign-in, 400.
        signIn(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals(400, SocialAPI.nativeGetSignInStatus(2));
    }

    @Test
    public void accessTokenAndExpiryComeFromTheLoginResult() {
        signIn(Activity.RESULT_OK, loggedIn());
        assertEquals("tok-1", SocialAPI.nativeGetAccessToken(2));
        assertEquals("" + EXPIRES, SocialAPI.nativeGetExpirationDate(2));
    }

    @Test
    public void accessTokenIsHiddenWhileASignInIsPending() {
        // Before any sign-in the token is empty and the expiry is "0".
        assertEquals("", SocialAPI.nativeGetAccessToken(2));
        assertEquals("0", SocialAPI.nativeGetExpirationDate(2));
        signIn(Activity.RESULT_OK, loggedIn());
        // A second sign-in left unanswered puts the status at 0 and hides the earlier token and
        // expiry while it is pending.
        SocialAPI.nativeSignIn(2, 1, "email");
        assertEquals(0, SocialAPI.nativeGetSignInStatus(2));
        assertEquals("", SocialAPI.nativeGetAccessToken(2));
        assertEquals("0", SocialAPI.nativeGetExpirationDate(2));
    }

    @Test
    public void signOutDropsTheToken() {
        signIn(Activity.RESULT_OK, loggedIn("email"));
        SocialAPI.nativeLogout(2);
        // After logout the status is 400, the token is empty and the granted permission is gone.
        assertEquals(400, SocialAPI.nativeGetSignInStatus(2));
        assertEquals("", SocialAPI.nativeGetAccessToken(2));
        assertFalse(game.getSocialAPI(2).hasPermission("email"));
    }

    @Test
    public void hasPermissionOnlyForWhatTheLoginGranted() {
        assertFalse(game.getSocialAPI(2).hasPermission("email"));
        signIn(Activity.RESULT_OK, loggedIn("email"));
        assertTrue(game.getSocialAPI(2).hasPermission("email"));
        // public_profile was asked for but not in the granted list, so only email counts.
        assertFalse(game.getSocialAPI(2).hasPermission("public_profile"));
    }

    @Test
    public void shareALink() {
        // presentShareLink returns 0 at once, and the dialog status stays 0 until the share screen
        // has started and been answered.
        assertEquals(0, game.getSocialAPI(2).presentShareLink("{\"contentURL\":\"https://example.com/x\"}"));
        assertEquals(0, SocialAPI.nativeGetDialogStatus(2));
        Game.idle();
        ShadowActivity.IntentForResult share = answer(Activity.RESULT_OK, new Intent());
        assertEquals("com.facebook.share.widget.ShareDialog.SHARE", share.intent.getAction());
        assertEquals(0xFB02, share.requestCode);
        // The link travels as the intent's data.
        assertEquals("https://example.com/x", share.intent.getDataString());
        assertEquals(200, SocialAPI.nativeGetDialogStatus(2));
    }

    @Test
    public void linkShareCancelledFailedOrWithoutLinkIsReported() {
        // JSON without contentURL starts nothing and sets the status to 500.
        assertEquals(0, game.getSocialAPI(2).presentShareLink("{}"));
        Game.idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(500, SocialAPI.nativeGetDialogStatus(2));
        String link = "{\"contentURL\":\"https://example.com/x\"}";
        game.getSocialAPI(2).presentShareLink(link);
        Game.idle();
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(400, SocialAPI.nativeGetDialogStatus(2));
        game.getSocialAPI(2).presentShareLink(link);
        Game.idle();
        // An error extra with RESULT_OK gives 400, the same as a cancel.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
        assertEquals(400, SocialAPI.nativeGetDialogStatus(2));
    }

    @Test
    public void shareAPhoto() throws Exception {
        // Writes a real 4x4 PNG into the files directory, which the share is expected to find as
        // "~/shot.png".
        FileOutputStream out = new FileOutputStream(new File(game.getFilesDir(), "shot.png"));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertEquals(0, game.getSocialAPI(2).presentSharePhoto("{\"imageURL\":\"~/shot.png\"}"));
        Game.idle();
        ShadowActivity.IntentForResult share = answer(Activity.RESULT_OK, new Intent());
        // The share intent carries one photo in its "photos" list.
        assertEquals(1, share.intent.getParcelableArrayListExtra("photos").size());
        assertEquals(200, SocialAPI.nativeGetDialogStatus(2));

        game.getSocialAPI(2).presentSharePhoto("{\"imageURL\":\"~/shot.png\"}");
        Game.idle();
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
        assertEquals(400, SocialAPI.nativeGetDialogStatus(2));
        // The error text is kept as the dialog result and is also shown as a toast.
        assertEquals("offline", SocialAPI.nativeGetDialogResult(2));
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoShareOfAMissingImageCannotStart() {
        // A missing file gives -1 at once and 500 after idle, and starts no activity.
        assertEquals(-1, game.getSocialAPI(2).presentSharePhoto("{\"imageURL\":\"~/nothere.png\"}"));
        Game.idle();
        assertEquals(500, SocialAPI.nativeGetDialogStatus(2));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void appInviteIsNoLongerOffered() {
        // Returns 0 while the status is already 400, with no idle or answer needed.
        assertEquals(0, game.getSocialAPI(2).presentAppInvite("{}"));
        assertEquals(400, SocialAPI.nativeGetDialogStatus(2));
    }

    @Test
    public void appLinkTargetUrlOfTheLaunchIntentIsRead() {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://example.com/promo");
        // Relaunches with an app-link bundle whose target_url the adapter reads from the launch
        // intent.
        game = Game.launch(new Intent(Intent.ACTION_MAIN).putExtra("al_applink_data", appLink)).get();
        // The game logs at level 0, where FacebookApi's info line is silent: read it at level 2.
        Logger.setLogLevel(2);
        try {
            // A new FacebookApi for the game logs the target URL as it is built; the token tracker
            // it holds is stopped straight after.
            new FacebookApi(game, null).tokenTracker.stopTracking();
        } finally {
            // Restored in finally, so later tests log at level 0 again.
            Logger.setLogLevel(0);
        }
        // The first line under the FacebookAPI tag must be the target URL line.
        assertEquals("App Link Target URL: https://example.com/promo", ShadowLog.getLogsForTag("FacebookAPI").get(0).msg);
    }
}
