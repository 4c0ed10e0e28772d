/*
 * Checks the push paths of the game under Robolectric. A launch and a Firebase instance-ID refresh
 * must each store the current token in the "NotificationAPI" preferences. A broadcast to
 * TimeNotification must turn a "seconds|title|text" extra into a posted notification. A launch or
 * new intent that carries a data URI must hand that URI and its "GCM" extra to the engine. Each
 * test starts from Game.reset(), and the helpers read back the stored token and the posted
 * notifications.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorrovo.v3x.messaging.GCM.InstanceIDListenerServiceImpl;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The one Robolectric application; preferences, services and broadcasts all go through this
     * same instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Runs before every test, so each one starts from Game's reset state and the engine-call
        // checks only see calls made in that test.
        Game.reset();
    }

    private String keptToken() {
        // Reads the same preferences file and key that the app writes; null means no token has
        // been stored yet.
        return app.getSharedPreferences("NotificationAPI", Context.MODE_PRIVATE).getString("pushToken", null);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void broadcast(Intent intent) {
        // Setting the class makes the intent explicit, so TimeNotification receives it whatever
        // its action. Game.idle() then lets the delivery run before the caller inspects the
        // notification manager.
        app.sendBroadcast(intent.setClass(app, TimeNotification.class));
        Game.idle();
    }

    @Test
    public void launchAsksForThePushTokenAndKeepsIt() {
        Game.launch();
        assertNotNull(keptToken());
        // The stored token must be exactly the one Firebase currently reports, not merely some
        // token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), keptToken());
    }

    @Test
    public void tokenRefreshKeepsTheNewToken() {
        Game.launch();
        String old = keptToken();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // Confirms that the manifest routes the Firebase instance-ID event to
        // InstanceIDListenerServiceImpl, so starting that service by hand below matches what
        // Android would do.
        assertEquals(InstanceIDListenerServiceImpl.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        Robolectric.buildService(InstanceIDListenerServiceImpl.class, event).create().startCommand(0, 1);
        // The refresh must replace the previous token, and the new value must match Firebase's
        // current token.
        assertNotEquals(old, keptToken());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), keptToken());
    }

    @Test
    public void scheduledBroadcastShowsANotificationThatOpensTheGame() throws Exception {
        // The extra is split on '|' into time, title and text. The time is in seconds, so
        // 1700000000 must come out as a when of 1700000000000 ms. The id 7 becomes the
        // notification id that the next line looks up.
        broadcast(new Intent().putExtra("notification", "1700000000|Title|Text").putExtra("id", 7));
        Notification notification = shadowOf(notifications()).getNotification(7);
        assertNotNull(notification);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1700000000000L, notification.when);
        // The notification's channel must exist, because from Android 8 a notification on an
        // unknown channel is not shown.
        assertNotNull(notifications().getNotificationChannel(notification.getChannelId()));
        // Tapping must open BrotherhoodActivity; the PendingIntent's saved intent shows which
        // component it starts.
        assertEquals(BrotherhoodActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void malformedBroadcastShowsNoNotification() {
        // "x|y" has two fields instead of three, so the receiver must post nothing at all.
        broadcast(new Intent().putExtra("notification", "x|y").putExtra("id", 1));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void launchFromANotificationReachesTheEngineAtCreateAndOnNewIntent() {
        // At creation, a data URI yields push impact 1, and the URI is passed together with the
        // GCM extra as launch data.
        ActivityController<BrotherhoodActivity> game = Game.launch(new Intent(app, BrotherhoodActivity.class)
                .setData(Uri.parse("brotherhood://event/1")).putExtra("GCM", "payload"));
        assertTrue(Game.engine().toString(), Game.engine().contains("AnalyticsAPI.nativeSetPushImpact(1)"));
        assertTrue(Game.engine().contains("AppActivity.native_applicationDidFinishLaunching(\"brotherhood://event/1\", \"payload\")"));
        // A later intent to the running activity must forward its own URI and extra through the
        // same engine call.
        game.newIntent(new Intent(app, BrotherhoodActivity.class).setData(Uri.parse("brotherhood://event/2")).putExtra("GCM", "later"));
        assertTrue(Game.engine().contains("AppActivity.native_applicationDidFinishLaunching(\"brotherhood://event/2\", \"later\")"));
    }

    @Test
    public void launchWithoutDataReportsNoPushImpactAndNoLaunchData() {
        // Without a data URI the GCM extra alone is not enough: push impact is 0, and neither
        // creation nor onNewIntent forwards launch data.
        ActivityController<BrotherhoodActivity> game = Game.launch(new Intent(app, BrotherhoodActivity.class).putExtra("GCM", "payload"));
        game.newIntent(new Intent(app, BrotherhoodActivity.class).putExtra("GCM", "later"));
        assertTrue(Game.engine().toString(), Game.engine().contains("AnalyticsAPI.nativeSetPushImpact(0)"));
        assertFalse(Game.engine().toString().contains("native_applicationDidFinishLaunching"));
    }
}
