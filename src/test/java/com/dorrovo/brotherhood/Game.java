package com.dorrovo.brotherhood;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.dorrovo.v3x.GLESSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Test support: runs BrotherhoodActivity under Robolectric as Android would, and reads what the
 * engine stand-in logged. Never destroy the activity: its onDestroy ends the process.
 */
public final class Game {
    /** A GL context that reports OpenGL ES 3.2, for calling the renderer as the GL thread would. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> "glGetString".equals(method.getName()) ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 3.2 test" : "test") : null);

    /**
     * Clears what an earlier test of this process left behind: the engine's answers, its log and
     * the app's own static state.
     */
    public static void reset() {
        // Only keys under "engine." are cleared, the prefix answer() writes, so the JVM's own
        // system properties stay.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("engine.")) {
                System.clearProperty(key);
            }
        }
        // ShadowLog keeps entries across tests in one process, so without this engine() would also
        // list an earlier test's calls.
        ShadowLog.clear();
        // Static fields outlive a test in the same process and would otherwise carry one test's
        // state into the next.
        rlxApplication.valid = false;
        GLESSurfaceView.instance = null;
        GLESSurfaceView.preserveContextFailed = false;
    }

    /**
     * setup() takes the activity through create, start and resume; the intent may be null. Nothing
     * here ever destroys it.
     */
    public static ActivityController<BrotherhoodActivity> launch(Intent intent) {
        return Robolectric.buildActivity(BrotherhoodActivity.class, intent).setup();
    }

    public static BrotherhoodActivity launch() {
        return launch(null).get();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A launched game that has passed the licence check: tests begin behind it, where startApp
     * marks the game ready and runs startGame.
     */
    public static BrotherhoodActivity started() {
        grantStorage();
        BrotherhoodActivity activity = launch();
        startGame(activity);
        return activity;
    }

    public static void startGame(BrotherhoodActivity activity) {
        // Set directly because the licence check that would set it is not run here.
        activity.gameReady = true;
        activity.startGame();
        // startGame posts work to the main looper, and that work runs only when the looper is
        // idled.
        idle();
    }

    /**
     * Makes the engine stand-in answer a number method with this value.
     */
    public static void answer(String nativeMethod, int value) {
        // The value is stored as a decimal string; e.g. answer("native_onJoystickSetup", 5) sets
        // engine.native_onJoystickSetup to "5".
        System.setProperty("engine." + nativeMethod, String.valueOf(value));
    }

    public static void idle() {
        // Runs the main looper's queued tasks, including those they post in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The calls that the engine received, as the stand-in logs them, e.g.
     * {@code AppActivity.native_onInitOS("GOOGLEPLAY", 35)}.
     */
    public static List<String> engine() {
        // Kept in log order, so tests can compare the last entries.
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
