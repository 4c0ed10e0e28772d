package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dorrovo.v3x.AVCapture;
import com.dorrovo.v3x.AnalyticsAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

/**
 * What the engine asks of the Java side through static entry points: device queries, analytics
 * events and the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineQueriesTest {

    @Before
    public void reset() {
        Game.reset();
    }

    @Test
    public void deviceQueriesAnswerFromThePlatform() {
        BrotherhoodActivity activity = Game.launch();
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("fr", "CA"));
            assertEquals("CA", AnalyticsAPI.nativeGetCountry());
            assertEquals("fr", AnalyticsAPI.nativeGetLanguage());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("Android " + Build.VERSION.RELEASE, AnalyticsAPI.nativeGetOperatingSystem());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", AnalyticsAPI.nativeGetConnectionType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Unknown", AnalyticsAPI.nativeGetConnectionType());
        assertEquals("", AnalyticsAPI.nativeGetRemoteConfig("key"));
    }

    // Events reach the analytics service with their parameters, in its session while the game is
    // started; malformed parameters still send the event.
    @Test
    public void engineEventsReachTheAnalyticsServiceInTheGamesSession() {
        ActivityController<BrotherhoodActivity> game = Game.launch(null);
        AnalyticsAPI.nativeTrackEvent("level_start", "{\"level\":\"3\",\"mode\":\"hard\"}", 1);
        AnalyticsAPI.nativeTrackEvent("level_end", "{\"level\":", 2);
        game.pause().stop();
        AnalyticsAPI.nativeTrackEvent("purchase", "{\"sku\":\"gold_pack\"}", 0);
        String log = ShadowLog.getLogsForTag("FlurryAgent").toString();
        assertTrue(log, log.contains("level_start {mode=hard, level=3} in session for key placeholder-analytics-key"));
        assertTrue(log, log.contains("level_end {} in session"));
        assertTrue(log, log.contains("purchase {sku=gold_pack} outside a session"));
    }

    @Test
    public void cameraCallsWorkOnTheCaptureThatTheActivityCreates() {
        Game.launch();
        // The device's camera reports its view angle.
        Camera camera = Camera.open();
        camera.getParameters().set("horizontal-view-angle", "60");
        camera.release();

        int texture = AVCapture.SetupAndStartCaptureSession(0);
        assertNotEquals(-1, texture);
        assertEquals(Math.toRadians(60), AVCapture.GetCameraFOV(), 1e-6);
        assertEquals(0, AVCapture.TextureFromCaptureSession());
        assertEquals(0, AVCapture.StopAndTearDownCaptureSession(texture));
    }
}
