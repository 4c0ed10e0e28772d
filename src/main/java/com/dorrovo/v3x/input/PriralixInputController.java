package com.dorrovo.v3x.input;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.brotherhood.R;
import com.dorrovo.v3x.AppActivity;

/**
 *  Priralix support on the Java layer, driven by key events.
 *  The controller is detected either as an HID input device or as the
 *  active input method. On Xperia Play the built-in keys are used instead.
 */
@SuppressLint("DefaultLocale")
@SuppressWarnings("deprecation")
public class PriralixInputController extends GameControllerAPI {
    private static String TAG = "PriralixInputController";

    Context mContext;
    boolean mConnected;
    GameControllerListener mListener;

    private boolean isAvailable;
    private boolean isXperiaPlay;
    private boolean isRegistered;
    BroadcastReceiver mReceiver;

    public AppActivity getAppActivity() {
        return (AppActivity) mContext;
    }


    @Override
    public boolean setup(int controller) {
        return false;
    }


    @Override
    public void init(Context context, GameControllerListener listener) {
        Log.v(TAG, "init");
        mListener = listener;
        mContext = context;
        mConnected = false;
        isRegistered = false;
        InitBindings();

        // On Xperia Play the built-in keys are always present, so no receiver is needed and the
        // controller is reported connected once with type 3.
        if(!isXperiaPlay()) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updatePriralixStatus();          // A JOYSTICK CAN CONNECT OR DISCONNECT
                }
            };
        }
        else {
            isAvailable = true;
            isXperiaPlay = true;
            mListener.onJoystickConnected(3, 1, 255);
        }

    }

    // Maps Android key codes to joystick button indices.
    // On Xperia Play with swapped circle/cross keys, buttons 1 and 2 are exchanged.
    private static SparseIntArray mButtonMapping = null;
    private static void InitBindings()
    {
        // Indices run 0 to 16, so 17 slots. Index 10 appears only here and not in the MOGA table.
        mButtonMapping = new SparseIntArray(17);
        mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Y, 0);
        // When the center key carries a circle label, buttons 1 and 2 swap between the two key
        // pairs so the labels keep matching the game's buttons.
        if(isXperiaPlay() && isXOkeysSwapped())
        {
            mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_C, 2);
            mButtonMapping.put(KeyEvent.KEYCODE_BACK, 2);
            mButtonMapping.put(KeyEvent.KEYCODE_DPAD_CENTER, 1);
            mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Z, 1);
        }
        else {
            mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_C, 1);
            mButtonMapping.put(KeyEvent.KEYCODE_BACK, 1);
            mButtonMapping.put(KeyEvent.KEYCODE_DPAD_CENTER, 2);
            mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Z, 2);
        }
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

    @Override
    public void onDestroy() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)  {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Presses are dropped until a Priralix is detected or the device is an Xperia Play.
        // Releases are not gated, so a key held across a disconnect still sends its release.
        if(isAvailable || isXperiaPlay)
        {
            // the back key is only handled when pressed with Alt
            boolean alt = event.isAltPressed();
            // Back without Alt returns false, leaving the normal back navigation to the system.
            if(alt || keyCode != KeyEvent.KEYCODE_BACK) {

                int button = mButtonMapping.get(keyCode, -1);
                if(button != -1)
                {
                    // 128 means pressed and 0 means released, matching onKeyUp.
                    mListener.onJoystickButton(button, 128);
                    // Every mapped press re-announces the connection: type 3 for Xperia Play and
                    // 16 for Priralix.
                    mListener.onJoystickConnected(isXperiaPlay ? 3 : 16, 0, 255);
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        // the back key is only handled when pressed with Alt
        boolean alt = event.isAltPressed();
        if(alt || keyCode != KeyEvent.KEYCODE_BACK) {

            int button = mButtonMapping.get(keyCode, -1);
            if(button != -1)
            {
                mListener.onJoystickButton(button, 0);
                ret = true;
            }
        }

        return ret;
    }

    void updatePriralixStatus() {

        boolean isPriralixEnabled = false;
        if(isHIDPriralixConnected())
        {
            isPriralixEnabled = true;
        }
        if(isPriralixIMEActive())
        {
            isPriralixEnabled = true;
        }

        // New state?
        // if connected or disconnected, we are notifying here
        if(isPriralixEnabled != mConnected)
        {
            mConnected = isPriralixEnabled;
            if (isPriralixEnabled)
            {
                mListener.showToast("Priralix " + getAppActivity().getResources().getText(R.string.text_connected).toString());
            }
            else
            {
                mListener.showToast("Priralix " + getAppActivity().getResources().getText(R.string.text_disconnected).toString());
            }
            mListener.onJoystickConnected(16, 0, mConnected ? 255 : 0);
        }

        isAvailable = isPriralixEnabled;
    }

    // check PriraLix is selected as Input
    private boolean isPriralixIMEActive() {
        String input = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // This is a prefix match on the selected input method's id, so any input method under that
        // package counts.
        boolean connected = (input != null && input.startsWith("com.fructel.priralix"));
        return connected;
    }


    // check PriraLix is added as a device
    private boolean isHIDPriralixConnected() {
        boolean connected = false;
        int[] devices = InputDevice.getDeviceIds();
        for(int i=0;i<devices.length;i++) {
            InputDevice dev = InputDevice.getDevice(devices[i]);
            // The device name is matched case-insensitively on the substring "priralix".
            if(dev != null && dev.getName().toLowerCase().contains("priralix"))
            {
                connected = true;
                break;
            }
        }
        return connected;
    }

    @Override
    public void onResume() {
        if(!isXperiaPlay()) {
            // The flag keeps the receiver from being registered twice across repeated resumes.
            if (!isRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
                filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
                getAppActivity().registerReceiver(mReceiver, filter);
                isRegistered = true;
            }

            // call manually
            updatePriralixStatus();
        }
    }

    @Override
    public void onPause() {
        if(!isXperiaPlay()) {
            if (isRegistered) {
                // Any unregister failure is ignored, and the flag is cleared either way so the
                // next resume registers again.
                try {
                    getAppActivity().unregisterReceiver(mReceiver);
                } catch (Exception e) {
                }
                isRegistered = false;
            }
        }
        else {
            isXperiaPlay = true;
        }
    }

    // true when the center key is labelled with a circle on any device
    private static boolean isXOkeysSwapped() {
        boolean ret = false;
        int[] devices = InputDevice.getDeviceIds();
        for(int i=0;devices != null && i<devices.length;i++) {
            KeyCharacterMap kcm = KeyCharacterMap.load(devices[i]);
            if(kcm != null && '\u25cb' == kcm.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

    static boolean isXperiaPlay() {
        // Xperia Play detection relies only on the model string containing "R800i".
        return Build.MODEL.contains("R800i");
    }

}
