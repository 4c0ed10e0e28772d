/*
 * Connects a com.bda.controller Controller to a GameControllerListener, but only on Android
 * versions below API 21. init gets the Controller, builds the static key-to-button table and
 * installs one ControllerListener. Key events become button presses, motion events become three
 * axis pairs, and state events drive the connection toasts. The mJoystickConnected flag is shared
 * by those callbacks: state events set it, and motion events are forwarded only while it is
 * nonzero. Lifecycle calls reach the Controller only when init created one.
 */
package com.dorrovo.v3x.input;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.dorrovo.googleplay.R;
import com.dorrovo.v3x.AppActivity;

public class MOGAInputController extends GameControllerAPI {

    final String LOG_TAG = "MOGAInputController";

    Context mContext;
    GameControllerListener mListener;
    Controller mController;
    ControllerListener mControllerListener;
    /**
     * Set to 1 by a connect state event and to 0 by a disconnect; it starts at 0, so axes are
     * dropped until a connect event arrives.
     */
    byte mJoystickConnected;

    public AppActivity getAppActivity() {
        return (AppActivity) mContext;
    }

    @Override
    public boolean setup(int controller) {
        return false;
    }

    @Override
    public void onDestroy() {
        if (mController != null) {
            mController.exit();
        }
    }

    private static SparseIntArray mButtonMapping = null;
    /**
     * Rebuilt on each init call; any key code not put here reads back as -1 in onKeyEvent and is
     * ignored.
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
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_L1, 11);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_L2, 12);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_R1, 13);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_R2, 14);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 15);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 16);
    }

    /**
     * On API 21 and later nothing is set, so mController stays null and the null checks in
     * onPause, onResume and onDestroy make them no-ops; the context must be an AppActivity because
     * getAppActivity casts it.
     */
    @Override
    public void init(Context context, GameControllerListener listener) {
        // only set up below API 21
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

            Log.v(LOG_TAG, "init");

            mContext = context;
            mListener = listener;

            mController = Controller.getInstance(context);
            mController.init();

            InitBindings();

            mControllerListener = new ControllerListener() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    // A mapped key first announces the controller with its product version, then
                    // sends state 128 for ACTION_DOWN and 0 for any other action.
                    int button = mButtonMapping.get(event.getKeyCode(), -1);
                    if (button != -1) {
                        mListener.onJoystickConnected(12, getMogaControllerVersion(), 1);
                        mListener.onJoystickButton(button, event.getAction() == KeyEvent.ACTION_DOWN ? 128 : 0);
                    }
                }

                @Override
                public void onMotionEvent(MotionEvent motionEvent) {
                    // axes are only forwarded while connected
                    if (mJoystickConnected != 0) {
                        mListener.onJoystickConnected(12, getMogaControllerVersion(), mJoystickConnected != 0 ? 1 : 0);
                        // Each value passes through SCALE_JOYSTICK: axis 0 carries X/Y, axis 1
                        // carries Z/RZ and axis 2 carries the two triggers.
                        mListener.onJoystickAxisMoved(0, SCALE_JOYSTICK(motionEvent.getAxisValue(MotionEvent.AXIS_X)), SCALE_JOYSTICK(motionEvent.getAxisValue(MotionEvent.AXIS_Y)));
                        mListener.onJoystickAxisMoved(1, SCALE_JOYSTICK(motionEvent.getAxisValue(MotionEvent.AXIS_Z)), SCALE_JOYSTICK(motionEvent.getAxisValue(MotionEvent.AXIS_RZ)));
                        mListener.onJoystickAxisMoved(2, SCALE_JOYSTICK(motionEvent.getAxisValue(MotionEvent.AXIS_LTRIGGER)), SCALE_JOYSTICK(motionEvent.getAxisValue(MotionEvent.AXIS_RTRIGGER)));
                    }
                }

                @Override
                public void onStateEvent(StateEvent stateEvent) {
                    switch (stateEvent.getState()) {
                        case StateEvent.STATE_CONNECTION: {
                            switch (stateEvent.getAction()) {
                                case StateEvent.ACTION_DISCONNECTED: {
                                    Log.v(LOG_TAG, "ACTION_DISCONNECTED");
                                    // While the app is not running, only the flag changes, with no
                                    // toast or listener call; a later event while running compares
                                    // against it.
                                    if(getAppActivity().isAppRunning()) {
                                        // The toast fires only on a change from connected, so
                                        // repeated disconnect events show one toast, while the
                                        // listener hears of each disconnect.
                                        if (mJoystickConnected == 1) {
                                            mListener.showToast(getDeviceName() + " " + getAppActivity().getResources().getText(R.string.text_disconnected).toString());
                                            mJoystickConnected = 0;
                                        }
                                        mListener.onJoystickConnected(12, getMogaControllerVersion(), 0);
                                    }
                                    else {
                                        mJoystickConnected = 0;
                                    }
                                }
                                break;
                                case StateEvent.ACTION_CONNECTED: {
                                    Log.v(LOG_TAG, "ACTION_CONNECTED");
                                    if(getAppActivity().isAppRunning()) {
                                        // The first connect hides buttons and shows a toast; the
                                        // flag is 1 by the next line, so the listener receives
                                        // state 255 here.
                                        if (mJoystickConnected == 0) {
                                            mListener.hideButtons();
                                            mListener.showToast(getDeviceName() + " " + getAppActivity().getResources().getText(R.string.text_connected).toString());
                                            mJoystickConnected = 1;
                                        }
                                        mListener.onJoystickConnected(12, getMogaControllerVersion(), mJoystickConnected != 0 ? 255 : 0);
                                    }
                                    else {
                                        mJoystickConnected = 1;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            };
            // new Handler() binds to the calling thread's Looper, so init needs a thread that has
            // one, and the callbacks above are delivered on it.
            mController.setListener(mControllerListener, new Handler());
        }
    }

    int getMogaControllerVersion() {
        return mController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION);
    }

    /**
     * Adds 1.0, scales by 32767 and truncates: -1.0 gives 0, 0.0 gives 32767, 0.5 gives 49150 and
     * 1.0 gives 65534.
     */
    private int SCALE_JOYSTICK(double x) {
        return (int)(32767 * (1.0 + x));
    }

    /**
     * Version 0 selects the Pocket name and any other version selects the Pro name; the result
     * prefixes both connection toasts.
     */
    String getDeviceName() {
        if(getMogaControllerVersion() == 0) {
            return "PowerA MOGA Pocket";
        }
        else {
            return "PowerA MOGA Pro";
        }
    }

    @Override
    public void onPause() {
        if (mController != null) {
            mController.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mController != null) {
            mController.onResume();
        }
    }

    @Override
    public void onUpdate() {
    }

    /**
     * These view hooks consume nothing, because this backend's input arrives only through the
     * ControllerListener set in init.
     */
    @Override
    public boolean onGenericMotionEvent(android.view.MotionEvent motionEvent)  {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        return false;
    }
}
