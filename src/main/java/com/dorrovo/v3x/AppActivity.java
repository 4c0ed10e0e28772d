/*
 * Base activity for the native engine. onCreate publishes the instance, builds capture and runs
 * the permission hook before startApp. startApp starts the game only when the permission status
 * matches getStoragePermission and both licence flags are set; later grants or licence answers can
 * call it again. Resume and pause go first to the subclass hooks and then to the GL surface, and
 * each activity result goes to every service field that is set.
 */
package com.dorrovo.v3x;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.backup.google.BackupDataGoogle;
import app.engine.platform.games.services.GameServicesApi;
import app.purchase.google.GooglePurchaseAPI;
import app.resources.StringResources;

import com.dorrovo.v3x.messaging.NotificationAPI;

import java.io.File;

/**
 * Hosts the native engine: declares its static native interface, holds the services of the activity
 * chain and runs the start sequence (permission, then licence, then startGame).
 */
public abstract class AppActivity extends FragmentActivity
{
    /**
     * Set at the start of onCreate and never cleared in this class. getContext and the surface
     * renderer reach the activity through it.
     */
    public static AppActivity instance;

    /**
     * These service fields are not set in this class, and onActivityResult skips any that a
     * subclass has left null.
     */
    public GooglePurchaseAPI purchaseManager;
    public BackupDataGoogle  backupData;
    public GameServicesApi   gameServices;
    public NotificationAPI   firebaseApi;
    public AnalyticsAPI      analytics;
    public AVCapture         capture;

    public String  expansionFilePath;
    /**
     * Set just before startGame is called and never reset here, so startGame runs at most once per
     * activity instance. isActivityReady reports it.
     */
    public boolean gameReady;
    /**
     * Result of the store build's own checks (expansion files); the app counts as licensed only
     * once the licence server has allowed it too.
     */
    public boolean licensed;
    /**
     * The licence server's allow flag. isLicensed needs it together with licensed.
     */
    public boolean licenseAllowed;
    /**
     * Starts at 0, which matches the 0 that getStoragePermission returns here, so the permission
     * condition in startApp holds until another status is recorded.
     */
    public int     permissionStatus;
    /**
     * Notes a permission request in flight. onPermissionGranted clears this flag but leaves
     * pendingPermission as it was.
     */
    public boolean permissionPending;
    public String  pendingPermission;
    /**
     * Set by every startApp call, even one that cannot start the game yet.
     */
    public boolean appStartRequested;

    /**
     * startGame runs once, from startApp. resumeGame and pauseGame run from onResume and onPause
     * before the surface view is told.
     */
    public abstract void startGame();

    public abstract void resumeGame();

    public abstract void pauseGame();

    /**
     * Static access for code that holds no activity reference; it is null before the first
     * onCreate.
     */
    public static Context getContext()
    {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Published before super.onCreate, so code triggered during the framework's create, and
        // any view a subclass builds, can already reach the activity.
        instance = this;
        super.onCreate(savedInstanceState);

        capture = new AVCapture(this);

        onCheckingAppPermissions();
        // With the default values this does not start the game: licensed and licenseAllowed both
        // start false, so isLicensed is false.
        startApp();
    }

    /**
     * Hook for subclasses that check permissions; here it goes straight to onBeforeAppStarted.
     */
    public void onCheckingAppPermissions()
    {
        onBeforeAppStarted();
    }

    public void onBeforeAppStarted()
    {
        Logger.v("AppActivity", "onBeforeAppStarted");
    }

    /**
     * The permission status that lets the app start; setPermissionStatus records the current one.
     */
    public int getStoragePermission()
    {
        return 0;
    }

    public void setPermissionStatus(int status)
    {
        permissionStatus = status;
    }

    public void setPendingPermission(String permission)
    {
        pendingPermission = permission;
        permissionPending = true;
    }

    /**
     * A grant clears the pending flag and reruns the pre-start hook. It neither records a status
     * nor calls startApp.
     */
    public void onPermissionGranted(String permission)
    {
        permissionPending = false;
        onBeforeAppStarted();
    }

    public void setLicensed(boolean licensed)
    {
        this.licensed = licensed;
    }

    /**
     * Both the store build's own checks and the licence server must agree. For example, licensed
     * true with licenseAllowed false gives false.
     */
    public boolean isLicensed()
    {
        return licensed && licenseAllowed;
    }

    /**
     * Records that a start is wanted and starts the game once the permission is granted and the
     * app is licensed; later grants and licence answers call it again.
     */
    public void startApp()
    {
        appStartRequested = true;

        // Example: permissionStatus 0, getStoragePermission 0, both licence flags true and
        // gameReady false starts the game. A second call then finds gameReady true and does
        // nothing.
        if (!gameReady && permissionStatus == getStoragePermission() && isLicensed())
        {
            // Set before startGame, so a startApp reached again from inside startGame does not
            // start the game twice.
            gameReady = true;
            startGame();
        }
    }

    public boolean isActivityReady()
    {
        return gameReady;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The subclass hook runs before the GL view resumes. GLESSurfaceView.instance stays null
        // until a surface view has been constructed.
        resumeGame();

        if (GLESSurfaceView.instance != null)
        {
            GLESSurfaceView.instance.onResume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pauseGame();

        if (GLESSurfaceView.instance != null)
        {
            GLESSurfaceView.instance.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each service that is set sees every result and decides by request code whether the
        // result is its own; for example, the game-services bridge acts only on RC_SIGN_IN.
        super.onActivityResult(requestCode, resultCode, data);

        if (purchaseManager != null)
        {
            purchaseManager.handleActivityResult(requestCode, resultCode, data);
        }

        if (backupData != null)
        {
            backupData.onActivityResult(requestCode, resultCode, data);
        }

        if (gameServices != null)
        {
            gameServices.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is answered by the quit prompt that onKeyDown shows, so it does not also close the
     * activity.
     */
    @Override
    public void onBackPressed()
    {
    }

    public void showErrorDialog(int messageRes, int buttonRes)
    {
        // Not cancelable: the only way out is the button, and it finishes the activity.
        new AlertDialog.Builder(this).setMessage(getString(messageRes)).setCancelable(false).setPositiveButton(getString(buttonRes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        }).create().show();
    }

    public void showQuitPrompt()
    {
        // No just dismisses the prompt; Yes finishes the activity.
        new AlertDialog.Builder(this).setMessage(getString(StringResources.text_really_quit)).setPositiveButton(getString(StringResources.text_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        }).setNegativeButton(getString(StringResources.text_no), null).create().show();
    }

    public void setFullscreen(boolean fullscreen)
    {
        if (fullscreen)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Entering fullscreen also hides the navigation buttons. Leaving it clears only the
            // window flag and leaves the system UI flags as they were.
            hideButtons(getWindow().getDecorView());
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Hides the navigation buttons; callable from the GL thread, the change runs on the UI thread.
     */
    public void hideButtons(final View view)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Immersive sticky mode needs API 19; older versions can only dim the bars with
                // low profile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                else
                {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        });
    }

    public String getDataDirectory()
    {
        return getFilesDir().getAbsolutePath();
    }

    public int getVersionCode()
    {
        try
        {
            // Any failure while reading the package info gives 0.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * The named string from this activity's meta-data in the manifest, or null.
     */
    public String getMetaString(String name)
    {
        try
        {
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            // Null when the activity has no meta-data or no string under that name.
            return metaData == null ? null : metaData.getString(name);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public SocialAPI getSocialAPI(int socialId)
    {
        // Returns null here for every social id.
        return null;
    }

    public String getRemoteConfig(String key)
    {
        return null;
    }

    public String getRemoteConfig(int key)
    {
        // An integer key is looked up by its decimal text; for example, 42 becomes "42".
        return getRemoteConfig(String.valueOf(key));
    }

    /**
     * A path starting with "~" is relative to the data directory.
     */
    public Uri resolveUri(String path)
    {
        // The first character is dropped and the rest is joined to the data directory. For
        // example, "~/saves/a.dat" becomes saves/a.dat under the files directory.
        return Uri.fromFile(new File(getDataDirectory(), path.substring(1)));
    }

    /* Native Methods */

    public static native void native_onInitOS(String os, int sdk);
    /**
     * Static natives are bound to the loaded engine library on first call. Calling one before that
     * library is loaded throws UnsatisfiedLinkError.
     */
    public static native void native_onInitGameAPI(int api);
    public static native void native_onInitUUID(String uuid);
    public static native void native_onInitFS(String dataDir, String externalDir, int flags);
    public static native int native_isCompatible();
    public static native void native_onSurfaceCreated(int flags);
    public static native void native_onDisplayGeometryChanged(int rotation, int width, int height, int density);
    public static native int native_onDrawFrame();
    public static native int native_onEnterFullscreen();
    /**
     * Polled by GameSurfaceView, which passes 2 on and turns any other result into 0.
     */
    public static native int native_hasAppNotifications();
    public static native void native_onStart();
    public static native void native_onStop();
    public static native void native_onResume(Context context, Activity activity);
    public static native void native_onPause();
    public static native int native_onQuitRequested();
    public static native void native_onKeyEvent(int keyCode, int action);
    public static native int native_onJoystickSetup();
    public static native void native_onJoystickButton(int button, int state);
    public static native void native_onJoystickAxisMoved(int axis, int x, int y);
    public static native void native_onJoystickConnected(int type, int info, int state);
    /**
     * Takes the same handle, state and product key that PurchaseAPI.QueueCallback hands to the
     * callbacks.
     */
    public static native void native_onIabQueueCallback(int handle, int state, String productKey);
    public static native void native_applicationDidFinishLaunching(String data, String extra);
}
