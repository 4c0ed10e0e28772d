/*
 * Exercises the renderer that GLESSurfaceView.instance creates, calling its surface-created,
 * surface-changed and draw callbacks by hand with Game.GL, and checks which engine calls result.
 * It covers the flags word passed on creation, the display geometry, frame counting with work on
 * every sixtieth frame, the end of the game when a frame returns 0, and lifecycle calls that reach
 * the engine only after the surface exists. calls() counts exact matches in the engine's record of
 * calls.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.dorrovo.v3x.GLESSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;


/**
 * The GL surface behind the licence check: renderer, frame loop and the lifecycle it gates.
 */
@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {
    @Before
    public void reset() {
        Game.reset();
    }

    @Test
    public void surfaceCreatedAndChangedReachTheEngine() {
        BrotherhoodActivity activity = Game.started();
        GLSurfaceView.Renderer renderer = GLESSurfaceView.instance.createRenderer();
        // Only the screen-size bits of the configuration go into the creation flags.
        int layout = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        renderer.onSurfaceCreated(Game.GL, null);
        // preserved context (bit 0), screen layout (bits 8+), GL major 3 (bits 16+)
        assertTrue(Game.engine().contains("AppActivity.native_onSurfaceCreated(" + (1 | layout << 8 | 3 << 16) + ")"));
        // After the first creation, rlxApplication reports itself valid.
        assertTrue(rlxApplication.isValid());

        renderer.onSurfaceChanged(Game.GL, 1280, 720);
        int density = activity.getResources().getDisplayMetrics().densityDpi;
        // The first argument is 0, followed by the width, the height and the screen density in
        // dpi.
        assertTrue(Game.engine().contains("AppActivity.native_onDisplayGeometryChanged(0, 1280, 720, " + density + ")"));

        // Created again although the context was to be kept: preserving is switched off for good.
        renderer.onSurfaceCreated(Game.GL, null);
        // Bit 0 is now clear: with layout 2 this gives 512 + 196608 = 197120.
        assertTrue(Game.engine().contains("AppActivity.native_onSurfaceCreated(" + (layout << 8 | 3 << 16) + ")"));
        assertTrue(GLESSurfaceView.preserveContextFailed);
    }

    @Test
    public void framesAreCountedWithTheWorkOfEverySixtiethAndEndOnZero() {
        BrotherhoodActivity activity = Game.started();
        GLSurfaceView.Renderer renderer = GLESSurfaceView.instance.createRenderer();
        renderer.onSurfaceCreated(Game.GL, null);

        renderer.onDrawFrame(Game.GL);
        // A frame drawn before onSurfaceChanged does not reach the engine.
        assertEquals(0, calls("AppActivity.native_onDrawFrame()"));

        renderer.onSurfaceChanged(Game.GL, 1280, 720);
        // These answers steer the periodic work. With native_onEnterFullscreen answering 1, the
        // window ends up in immersive sticky mode, as checked below.
        Game.answer("native_onEnterFullscreen", 1);
        Game.answer("native_onJoystickSetup", 7);
        for (int frame = 0; frame <= 60; frame++) {
            renderer.onDrawFrame(Game.GL);
        }
        // Runs UI work posted from the render callbacks, such as the system UI change.
        Game.idle();
        // Frames 0 to 60 are 61 draws. The periodic work runs on the first and on the 61st, so it
        // happens twice.
        assertEquals(61, calls("AppActivity.native_onDrawFrame()"));
        assertEquals(2, calls("AppActivity.native_onJoystickSetup()"));
        assertEquals(2, calls("AppActivity.native_hasAppNotifications()"));
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertFalse(activity.isFinishing());

        // The engine ends the game: the frame is cut short before its periodic work.
        for (int frame = 61; frame < 120; frame++) {
            renderer.onDrawFrame(Game.GL);
        }
        Game.answer("native_onDrawFrame", 0);
        renderer.onDrawFrame(Game.GL);
        assertTrue(activity.isFinishing());
        assertEquals(2, calls("AppActivity.native_onJoystickSetup()"));
    }

    @Test
    public void lifecycleReachesTheEngineOnceTheSurfaceIsValid() {
        Game.grantStorage();
        ActivityController<BrotherhoodActivity> controller = Game.launch(null);
        controller.pause().stop().restart().resume();
        // Before startGame there is no surface, so a full pause, stop, restart and resume pass
        // forwards nothing.
        assertEquals(0, calls("AppActivity.native_onPause()") + calls("AppActivity.native_onStop()") + calls("AppActivity.native_onStart()"));

        Game.startGame(controller.get());
        GLESSurfaceView.instance.createRenderer().onSurfaceCreated(Game.GL, null);
        // Once startGame has run and the surface has been created, one pass gives exactly one call
        // of each kind; onResume carries two object arguments.
        controller.pause().stop().restart().resume();
        assertEquals(1, calls("AppActivity.native_onPause()"));
        assertEquals(1, calls("AppActivity.native_onStop()"));
        assertEquals(1, calls("AppActivity.native_onStart()"));
        assertEquals(1, calls("AppActivity.native_onResume(object, object)"));
    }

    private static int calls(String call) {
        // Counts entries equal to the whole call string, so the arguments must match exactly.
        return Collections.frequency(Game.engine(), call);
    }
}
