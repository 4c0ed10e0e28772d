/*
 * Drives the static entry points that the engine calls (AnalyticsAPI's device and event methods
 * and AVCapture's camera methods) against a launched BrotherhoodActivity under Robolectric. Device
 * answers are checked against platform state that the test sets itself, the default locale and the
 * active network. Analytics events are read back from the log. The camera test swaps in a shadow
 * whose parameters round-trip through a flattened string, so the settings the capture applied can
 * be read after teardown.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertArrayEquals;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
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
            // Country and language come from the default locale at call time: fr_CA gives "CA" and
            // "fr". The finally restores the locale, so later tests in the same JVM keep theirs.
            Locale.setDefault(new Locale("fr", "CA"));
            assertEquals("CA", AnalyticsAPI.nativeGetCountry());
            assertEquals("fr", AnalyticsAPI.nativeGetLanguage());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("Android " + Build.VERSION.RELEASE, AnalyticsAPI.nativeGetOperatingSystem());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo; its type name is set by reflection so that the info the
        // connection type is read from carries "WIFI".
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", AnalyticsAPI.nativeGetConnectionType());
        // With no active network the answer falls back to "Unknown".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Unknown", AnalyticsAPI.nativeGetConnectionType());
        // No remote value is set for "key" here, so the empty string comes back.
        assertEquals("", AnalyticsAPI.nativeGetRemoteConfig("key"));
    }

    // Events reach the analytics service with their parameters, in its session while the game is
    // started; malformed parameters still send the event.
    @Test
    public void engineEventsReachTheAnalyticsServiceInTheGamesSession() {
        // This overload hands back the controller, so the test can pause and stop the activity
        // itself.
        ActivityController<BrotherhoodActivity> game = Game.launch(null);
        AnalyticsAPI.nativeTrackEvent("level_start", "{\"level\":\"3\",\"mode\":\"hard\"}", 1);
        // Truncated JSON: the event is still sent, with an empty parameter map, as the level_end
        // check shows.
        AnalyticsAPI.nativeTrackEvent("level_end", "{\"level\":", 2);
        // After pause and stop the game's session is over, so the next event is logged as outside
        // a session.
        game.pause().stop();
        AnalyticsAPI.nativeTrackEvent("purchase", "{\"sku\":\"gold_pack\"}", 0);
        // Events are checked through lines under this log tag; the expected text follows how the
        // map prints, with mode before level.
        String log = ShadowLog.getLogsForTag("FlurryAgent").toString();
        assertTrue(log, log.contains("level_start {mode=hard, level=3} in session for key placeholder-analytics-key"));
        assertTrue(log, log.contains("level_end {} in session"));
        assertTrue(log, log.contains("purchase {sku=gold_pack} outside a session"));
    }

    /** A camera whose getParameters gives a copy, as a device's does: changes count once set back. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The flattened parameters from the last setParameters. While it is null the base shadow's
         * parameters are used, and being static it outlives each Camera.open within the test.
         */
        static String settings;

        @Implementation
        protected Camera.Parameters getParameters() {
            // Each call builds a new Parameters object for the same real camera, so edits to a
            // returned object count only after setParameters stores them.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ClassParameter.from(Camera.class, ReflectionHelpers.getField(this, "realCamera")));
            copy.unflatten(settings != null ? settings : super.getParameters().flatten());
            return copy;
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            settings = parameters.flatten();
        }
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void cameraCallsWorkOnTheCaptureThatTheActivityCreatesAndApplyItsSettings() {
        Game.launch();
        // The device's camera reports its view angle, and supports 30 to 60 fps, focus at infinity
        // and stabilisation.
        Camera camera = Camera.open();
        Camera.Parameters device = camera.getParameters();
        device.set("horizontal-view-angle", "60");
        device.set("preview-fps-range-values", "(15000,15000),(30000,60000)");
        device.set("focus-mode-values", "auto,infinity");
        device.set("video-stabilization-supported", "true");
        // Once stored, these become the starting point of every later getParameters copy,
        // including the capture session's.
        camera.setParameters(device);
        // Released before the capture session starts.
        camera.release();

        // -1 is the failure value, so any other texture means the session started.
        int texture = AVCapture.SetupAndStartCaptureSession(0);
        assertNotEquals(-1, texture);
        // The 60-degree view angle comes back in radians, about 1.0472.
        assertEquals(Math.toRadians(60), AVCapture.GetCameraFOV(), 1e-6);
        assertEquals(0, AVCapture.TextureFromCaptureSession());
        assertEquals(0, AVCapture.StopAndTearDownCaptureSession(texture));

        // Reopened after teardown, the stored settings show what the capture chose: the
        // 30000-60000 range over 15000-15000, infinity focus and stabilisation on.
        Camera.Parameters used = Camera.open().getParameters();
        int[] fps = new int[2];
        used.getPreviewFpsRange(fps);
        assertArrayEquals(new int[] {30000, 60000}, fps);
        assertEquals(Camera.Parameters.FOCUS_MODE_INFINITY, used.getFocusMode());
        assertTrue(used.getVideoStabilization());
    }
}
