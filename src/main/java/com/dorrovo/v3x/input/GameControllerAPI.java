package com.dorrovo.v3x.input;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Common lifecycle and input hooks for one controller backend. Each on* input method returns true
 * only when the backend consumed the event.
 */
public abstract class GameControllerAPI {
    public abstract boolean setup(int controller);

    public abstract void init(Context context, GameControllerListener listener);

    public abstract void onDestroy();

    public abstract void onUpdate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract boolean onGenericMotionEvent(MotionEvent motionEvent);

    public abstract boolean onKeyDown(int i, KeyEvent keyEvent);

    public abstract boolean onKeyUp(int i, KeyEvent keyEvent);


}
