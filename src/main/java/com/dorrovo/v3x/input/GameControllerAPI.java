package com.dorrovo.v3x.input;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.v3x.AppActivity;

/**
 * Common lifecycle and input hooks for one controller backend. Each on* input method returns true
 * only when the backend consumed the event. Registered for activity lifecycle callbacks, it hears
 * the resume, pause and destroy of the host activity only.
 */
public abstract class GameControllerAPI implements Application.ActivityLifecycleCallbacks {
    public abstract boolean setup(int controller);

    public abstract void init(Context context, GameControllerListener listener);

    public abstract void onDestroy();

    public abstract void onUpdate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract boolean onGenericMotionEvent(MotionEvent motionEvent);

    public abstract boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    public abstract boolean onKeyUp(int keyCode, KeyEvent keyEvent);

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == AppActivity.instance) {
            onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == AppActivity.instance) {
            onPause();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == AppActivity.instance) {
            onDestroy();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
