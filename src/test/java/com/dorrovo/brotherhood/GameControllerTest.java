/*
 * Checks that gamepad and keyboard input given to BrotherhoodActivity reaches the engine as the
 * calls its log records, and that a pad connecting or going away is reported along with a toast.
 * Most tests start the game with running(), which also takes the renderer from
 * GLESSurfaceView.instance and brings it through surface creation and sizing, so frames can be
 * drawn by calling it directly. Key and motion events are built with device id 7, the id that
 * addPad registers. This is how a pad added after launch gets reported on its first input.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.input.GameControllerAPI;
import com.dorrovo.v3x.input.GameControllerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {

    /**
     * Set by running(). Tests that draw frames call onDrawFrame on it themselves, from the test
     * thread.
     */
    private GLSurfaceView.Renderer renderer;

    @Before
    public void reset() {
        // Runs before each test so that engine answers, the engine log and the app's static state
        // from an earlier test in the same process do not carry over.
        Game.reset();
    }

    /**
     * A gamepad-sourced A button reaches the engine in two forms. One is a key event with code 96
     * (KEYCODE_BUTTON_A) and action 0 (ACTION_DOWN). The other is joystick button 2, set to 128 on
     * down and back to 0 on up.
     */
    @Test
    public void gamepadButtonsDownAndUpReachTheEngine() {
        BrotherhoodActivity activity = running();
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD));
        // containsAll ignores order and any other logged calls. The whole log serves as the
        // failure message.
        assertTrue(Game.engine().toString(), Game.engine().containsAll(List.of("AppActivity.native_onKeyEvent(96, 0)",
                "AppActivity.native_onJoystickButton(2, 128)", "AppActivity.native_onJoystickButton(2, 0)")));
    }

    @Test
    public void sticksTriggersAndTheHatReachTheEngine() {
        BrotherhoodActivity activity = running();
        // motion(1, 1, 1) puts X, the right trigger and hat Y at 1 in one event. The expected log
        // has button 5 at 128 and button 4 at 0 for the hat, and axis pairs where X at 1 gives
        // 65534 beside a centred 32767. The right trigger at 1 gives 65534 in the second slot of
        // axis 2.
        activity.dispatchGenericMotionEvent(motion(1, 1, 1));
        assertTrue(Game.engine().toString(), Game.engine().containsAll(List.of("AppActivity.native_onJoystickButton(5, 128)",
                "AppActivity.native_onJoystickButton(4, 0)", "AppActivity.native_onJoystickAxisMoved(0, 65534, 32767)",
                "AppActivity.native_onJoystickAxisMoved(1, 32767, 32767)", "AppActivity.native_onJoystickAxisMoved(2, 32767, 65534)")));
    }

    @Test
    public void aPadConnectingIsReportedWithItsToast() {
        // The pad is registered before launch, so startup reports it as connected with 17, 0 and
        // 255. The toast text is the device name followed by " Controller connected".
        addPad();
        Game.launch();
        assertTrue(Game.engine().toString(), Game.engine().contains("AppActivity.native_onJoystickConnected(17, 0, 255)"));
        assertEquals("Pad Controller connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keysNoHandlerTakesReachTheEngine() {
        BrotherhoodActivity activity = running();
        // Both events come from the two-argument constructor, which sets no gamepad source. They
        // reach the engine only as key events with action 1 (ACTION_UP), and 29 is KEYCODE_A.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // a gamepad key code from a keyboard is not the pad's
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(Game.engine().toString(), Game.engine().containsAll(List.of("AppActivity.native_onKeyEvent(29, 1)",
                "AppActivity.native_onKeyEvent(96, 1)")));
        // The pad test logs this exact release for the same key code, so its absence shows that
        // the keyboard's BUTTON_A was not treated as the pad's.
        assertFalse(Game.engine().toString(), Game.engine().contains("AppActivity.native_onJoystickButton(2, 0)"));
    }

    @Test
    public void eachFrameResetsTheHandlersAndEverySixtiethSetsThemUp() {
        BrotherhoodActivity activity = running();
        final List<String> calls = new ArrayList<String>();
        activity.inputControllers.add(new Handler() {
            @Override public void onUpdate() { calls.add("reset"); }
            // Records the controller number that each setup call passes in. The number comes from
            // the engine answer set below.
            @Override public boolean setup(int controller) { calls.add("setup " + controller); return false; }
        });
        // Makes native_onJoystickSetup return 5, so every setup call should carry 5.
        Game.answer("native_onJoystickSetup", 5);
        for (int frame = 0; frame <= 60; frame++) {
            renderer.onDrawFrame(Game.GL);
        }
        assertEquals(61, calls.stream().filter("reset"::equals).count());
        assertEquals(List.of("setup 5", "setup 5"), calls.stream().filter(c -> c.startsWith("setup")).toList());
    }

    @Test
    public void releasingTheHatLiftsItsButtonButMovingTheStickDoesNot() {
        BrotherhoodActivity activity = running();
        activity.dispatchGenericMotionEvent(motion(0, 0, 1));
        activity.dispatchGenericMotionEvent(motion(1, 0, 1));
        assertFalse(Game.engine().toString(), Game.engine().contains("AppActivity.native_onJoystickButton(5, 0)"));
        activity.dispatchGenericMotionEvent(motion(1, 0, 0));
        assertTrue(Game.engine().toString(), Game.engine().contains("AppActivity.native_onJoystickButton(5, 0)"));
    }

    @Test
    public void aPadPluggedInLaterIsReportedOnItsFirstInputAndOnResumeWhenGone() {
        // The pad is added after launch, so startup cannot report it. The first key from device 7
        // reports the connection just before the button, which is why the last two log entries are
        // compared in order.
        ActivityController<BrotherhoodActivity> game = Game.launch(null);
        addPad();
        game.get().dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD));
        assertEquals(List.of("AppActivity.native_onJoystickConnected(17, 0, 255)", "AppActivity.native_onJoystickButton(2, 0)"),
                Game.engine().subList(Game.engine().size() - 2, Game.engine().size()));
        // Removing device 7 and then going through pause and resume reports id 17 with 0 in the
        // last place, plus a disconnect toast. The activity is only paused, never destroyed.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).removeInputDevice(7);
        game.pause().resume();
        assertTrue(Game.engine().toString(), Game.engine().contains("AppActivity.native_onJoystickConnected(17, 0, 0)"));
        assertEquals("Pad Controller disconnected", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts the game past the licence check and builds the renderer that the surface view would
     * give its GL thread. Creation and an 800×480 size change come before any onDrawFrame, in the
     * order GLSurfaceView calls them.
     */
    private BrotherhoodActivity running() {
        BrotherhoodActivity activity = Game.started();
        renderer = GLESSurfaceView.instance.createRenderer();
        renderer.onSurfaceCreated(Game.GL, null);
        renderer.onSurfaceChanged(Game.GL, 800, 480);
        return activity;
    }

    /**
     * Registers device 7 as both gamepad and joystick, named Pad. The connect and disconnect
     * toasts show this name.
     */
    private static void addPad() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder()
                .setId(7).setName("Pad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
    }

    /**
     * Builds a key event from device 7 with the given source. Repeat count, meta state, scan code
     * and flags are all 0.
     */
    private static KeyEvent key(int action, int keyCode, int source) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, keyCode, 0, 0, 7, 0, 0, source);
    }

    /**
     * Builds one pointer moving on device 7 from the joystick source, with only X, the right
     * trigger and hat Y set. Axes that are not set read as 0.
     */
    private static MotionEvent motion(float x, float rightTrigger, float hatY) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_RTRIGGER, rightTrigger);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, hatY);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    /** A handler of the test's own, to see what the activity hands every handler. */
    private abstract static class Handler extends GameControllerAPI {
        /**
         * Every other hook does nothing and returns false. This leaves onUpdate and setup, which
         * each test writes itself, as the only places that show what the activity calls.
         */
        @Override public void init(Context context, GameControllerListener listener) { }
        @Override public void onDestroy() { }
        @Override public void onResume() { }
        @Override public void onPause() { }
        @Override public boolean onGenericMotionEvent(MotionEvent event) { return false; }
        @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
        @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
    }
}
