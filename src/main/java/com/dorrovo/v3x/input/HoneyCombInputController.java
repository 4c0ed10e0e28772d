/*
 * Turns Android gamepad and joystick input into the engine listener's button and axis callbacks.
 * Key events go from onKeyDown and onKeyUp to sendButton, which looks the key code up in a static
 * table and sends a pressed (0x80) or released (0x00) value. Motion events turn the hat axes into
 * d-pad buttons 4 to 7, and the sticks and triggers into three scaled axis pairs. Both paths call
 * updateStatus while no controller is known, so the first gamepad event reports the connection,
 * and onResume checks again. init must run before any event, because it stores the listener and
 * fills the key table that sendButton reads.
 */
package com.dorrovo.v3x.input;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.brotherhood.R;

/**
 *  Gamepads and joysticks through Android's own input API (InputDevice sources, MotionEvent axes,
 *  KEYCODE_BUTTON_* keys), which is there from Honeycomb on. Only events whose source is a gamepad
 *  or joystick are taken; all other keys are left to the activity.
 */
public class HoneyCombInputController extends GameControllerAPI {
    private static String TAG = "HoneyCombInputController";

    // Controller type sent with the connected callback: the type FireTVInputController reports for
    // the same Android gamepad layout.
    private static final int CONTROLLER_TYPE = 17;

    Context mContext;
    GameControllerListener mListener;
    /**
     * The last connection state reported to the listener; updateStatus calls back only when a new
     * device scan disagrees with it.
     */
    boolean mConnected;
    /**
     * Name of the pad found at connect time, kept so the disconnect toast can still name it once
     * the device is gone.
     */
    String mDeviceName;
    /**
     * Last hat values seen, starting at 0, so the first non-zero hat move sends its buttons and
     * repeated equal values send nothing.
     */
    float mHatX;
    float mHatY;

    public static boolean isSupported() {
        // True on API level 12 (HONEYCOMB_MR1) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    @Override
    public boolean setup(int controller) {
        return false;
    }

    @Override
    public void init(Context context, GameControllerListener listener) {
        Log.v(TAG, "init");
        mContext = context;
        mListener = listener;
        // Starting disconnected makes the first gamepad event, or onResume, run updateStatus and
        // send the connected callback.
        mConnected = false;
        // The table is static and is rebuilt on every init, so all instances share the latest one.
        InitBindings();
    }

    // Maps Android key codes to the engine's joystick button indices.
    private static SparseIntArray mButtonMapping = null;
    /**
     * Indices run 0 to 16: face buttons Y, B, A, X, then d-pad up, down, left, right at 4 to 7
     * (the same indices the hat sends in onGenericMotionEvent), start, select, mode, shoulders and
     * triggers, then the right thumb before the left.
     */
    private static void InitBindings() {
        mButtonMapping = new SparseIntArray(17);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Y, 0);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_B, 1);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_A, 2);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_X, 3);
        mButtonMapping.put(KeyEvent.KEYCODE_DPAD_UP, 4);
        mButtonMapping.put(KeyEvent.KEYCODE_DPAD_DOWN, 5);
        mButtonMapping.put(KeyEvent.KEYCODE_DPAD_LEFT, 6);
        mButtonMapping.put(KeyEvent.KEYCODE_DPAD_RIGHT, 7);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_START, 8);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_SELECT, 9);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_MODE, 10);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_L1, 11);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_L2, 12);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_R1, 13);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_R2, 14);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 15);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 16);
    }

    /**
     * Each source's whole bit pattern must be present, so a keyboard source, which shares only the
     * button class bit with the gamepad, does not count.
     */
    static boolean isGameController(int source) {
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Returning false leaves any motion other than a controller's ACTION_MOVE to the activity.
        if (!isGameController(event.getSource()) || event.getAction() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        if (!mConnected) {
            updateStatus();
        }

        // The hat becomes d-pad buttons 4-7, sent when it changes so that d-pad keys are not
        // released by stick moves.
        float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        // Example: hat X going from 0 to 1 sends button 7 at 0x80 and button 6 at 0x00, and going
        // back to 0 releases both. The ±0.5 thresholds need a value clearly past half.
        if (hatX != mHatX) {
            mHatX = hatX;
            mListener.onJoystickButton(7, (hatX > 0.5f) ? 0x80 : 0x00);
            mListener.onJoystickButton(6, (hatX < -0.5f) ? 0x80 : 0x00);
        }
        // Positive Y is down, so button 5 (down) follows hatY > 0.5 and button 4 (up) follows hatY
        // < -0.5.
        if (hatY != mHatY) {
            mHatY = hatY;
            mListener.onJoystickButton(5, (hatY > 0.5f) ? 0x80 : 0x00);
            mListener.onJoystickButton(4, (hatY < -0.5f) ? 0x80 : 0x00);
        }

        // Axis groups 0 (X/Y), 1 (Z/RZ) and 2 (the two triggers).
        mListener.onJoystickAxisMoved(0, SCALE_JOYSTICK(event.getAxisValue(MotionEvent.AXIS_X)), SCALE_JOYSTICK(event.getAxisValue(MotionEvent.AXIS_Y)));
        mListener.onJoystickAxisMoved(1, SCALE_JOYSTICK(event.getAxisValue(MotionEvent.AXIS_Z)), SCALE_JOYSTICK(event.getAxisValue(MotionEvent.AXIS_RZ)));
        // Triggers report 0 to 1, so after scaling they land between 32767 and 65534, never below
        // the midpoint.
        mListener.onJoystickAxisMoved(2, SCALE_JOYSTICK(event.getAxisValue(MotionEvent.AXIS_LTRIGGER)), SCALE_JOYSTICK(event.getAxisValue(MotionEvent.AXIS_RTRIGGER)));
        return true;
    }

    // Maps -1..1 to 0..65534.
    private int SCALE_JOYSTICK(double x) {
        // Worked values: -1 gives 0, 0 gives 32767, and 0.5 gives 49150 because the cast truncates
        // 49150.5; 1 gives 65534.
        return (int)(32767 * (1.0 + x));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any mapped controller key sends 0x80 on press; onKeyUp sends 0x00 for the same index.
        return sendButton(keyCode, event, 0x80);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return sendButton(keyCode, event, 0x00);
    }

    private boolean sendButton(int keyCode, KeyEvent event, int value) {
        // -1 marks a key code that is not in the table.
        int button = mButtonMapping.get(keyCode, -1);
        // Both checks must pass, so arrow keys from a keyboard, which share the d-pad key codes,
        // are refused and left to the activity.
        if (button == -1 || !isGameController(event.getSource())) {
            return false;
        }
        if (!mConnected) {
            updateStatus();
        }
        mListener.onJoystickButton(button, value);
        return true;
    }

    // Looks for a gamepad or joystick among the input devices and reports a change of state.
    void updateStatus() {
        InputDevice pad = null;
        // Takes the first device, in the order getDeviceIds returns, whose sources pass
        // isGameController; the loop stops once one is found.
        int[] devices = InputDevice.getDeviceIds();
        for (int i = 0; pad == null && i < devices.length; i++) {
            // getDevice can give null for an id whose device went away after the list was read.
            InputDevice dev = InputDevice.getDevice(devices[i]);
            if (dev != null && isGameController(dev.getSources())) {
                pad = dev;
            }
        }

        // Acts only on a change, so a scan that finds a pad while already connected, or none while
        // disconnected, sends nothing.
        if ((pad != null) != mConnected) {
            mConnected = pad != null;
            if (mConnected) {
                mDeviceName = pad.getName();
                // On connect the listener is asked to hide its buttons and to toast the device
                // name followed by the localized connected text.
                mListener.hideButtons();
                mListener.showToast(mDeviceName + " " + mContext.getResources().getText(R.string.text_connected).toString());
            }
            else {
                // pad is null here, so the name saved at connect time is used.
                mListener.showToast(mDeviceName + " " + mContext.getResources().getText(R.string.text_disconnected).toString());
            }
            // The last argument is 255 when connected and 0 when not; the middle one is always 0.
            mListener.onJoystickConnected(CONTROLLER_TYPE, 0, mConnected ? 255 : 0);
        }
    }

    @Override
    public void onResume() {
        // Checking again on resume reports a pad plugged in or removed while paused without
        // waiting for its input.
        updateStatus();
    }

    @Override
    public void onPause() {
    }
}
