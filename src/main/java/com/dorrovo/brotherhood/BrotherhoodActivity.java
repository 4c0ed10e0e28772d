/*
 * Android activity that hosts the game. onCreate sets up the platform services and the input
 * controllers, and startGame checks storage and device support, starts the native side and
 * replaces the splash layout with a GameSurfaceView. Lifecycle, key, motion, joystick and billing
 * events are passed on to static native calls on AppActivity. drawFrame runs each frame: it
 * updates the controllers, steps the native frame and ends the activity when that returns 0, and
 * on every 60th frame it polls config, game-services state, fullscreen and joystick setup. Most
 * native forwarding waits until rlxApplication.isValid() is true, and only
 * rlxApplication.setValid() makes it true.
 */
package com.dorrovo.brotherhood;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.InviteAPI;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.flurry.FlurryImpl;
import com.dorrovo.v3x.iab.PurchaseAPI;
import com.dorrovo.v3x.input.HoneyCombInputController;

import app.platform.FacebookApi;
import app.platform.GoogleInviteApi;
import app.googleplay.ActivityLifecycleTracker;
import app.googleplay.GooglePlayActivity;
import app.backup.google.BackupDataGoogle;
import app.engine.platform.billing.PlatformCallbacks;
import app.purchase.google.GooglePurchaseAPI;
import app.engine.platform.games.services.GameServicesApi;
import com.dorrovo.v3x.input.PriralixInputController;
import com.dorrovo.v3x.input.GameControllerListener;
import com.dorrovo.v3x.input.GameControllerAPI;
import com.dorrovo.v3x.messaging.GCM.NotificationAPIImpl;
import app.engine.view.GameSurfaceView;

import java.util.ArrayList;

/**
 * registerActivityLifecycleCallbacks, used in onCreate, exists from API level 14 (Ice Cream
 * Sandwich) onward.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BrotherhoodActivity extends GooglePlayActivity implements GLESSurfaceView.Callbacks, GameControllerListener, PlatformCallbacks {

    /**
     * Stays null until startGame gets past both its storage and compatibility checks.
     */
    public GameSurfaceView surfaceView;

    /**
     * onCreate adds exactly one controller. Every input dispatch below walks this list in
     * insertion order.
     */
    public ArrayList<GameControllerAPI> inputControllers = new ArrayList<GameControllerAPI>();

    @Override
    public void onJoystickButton(int button, int state) {
        // Unlike resume, pause and key events, joystick forwarding does not check
        // rlxApplication.isValid().
        AppActivity.native_onJoystickButton(button, state);
    }

    @Override
    public void onJoystickAxisMoved(int axis, int x, int y) {
        AppActivity.native_onJoystickAxisMoved(axis, x, y);
    }

    @Override
    public void resumeGame() {

        // Both the activity-ready check and the native validity flag must hold before the native
        // side is resumed.
        if (isActivityReady()) {
            if (rlxApplication.isValid()) {
                AppActivity.native_onResume(getApplicationContext(), this);
            }
        }
    }

    /**
     * The caller supplies counter. The periodic block runs whenever counter % 60 == 0: at 0, 60,
     * 120 and so on.
     */
    public void drawFrame(int counter) {

        // reset input handler
        for (GameControllerAPI input : inputControllers) {
            input.onUpdate();
        }

        // A 0 from the native frame closes the activity, and the return skips the periodic work
        // for that frame.
        if (AppActivity.native_onDrawFrame() == 0) {
            finish();
            return;
        }

        // every 60 frames
        if (counter % 60 == 0) {
            getRemoteConfig(GLESSurfaceView.instance.getAppNotification());
            if (gameServices != null) {
                gameServices.getConnectionState();
            }

            // A nonzero result means the native side wants fullscreen, so the system buttons are
            // hidden on the surface view.
            if (AppActivity.native_onEnterFullscreen() != 0) {
                hideButtons(GLESSurfaceView.instance);
            }

            // pass joystick setup to the input handlers
            int keycode = AppActivity.native_onJoystickSetup();
            // Every controller receives the same joystick setup value.
            for (GameControllerAPI input : inputControllers) {
                input.setup(keycode);
            }
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        // Always reports that the permission is missing.
        return false;
    }

    @Override
    public int getStatus(int service) {
        // Echoes the service id back unchanged as its status.
        return service;
    }

    @Override
    public String getRemoteConfig(String key) {
        // Always null. AnalyticsAPI.nativeGetRemoteConfig turns this into "" for native callers.
        return null;
    }

    @Override
    public int getIntFlag(String flag) {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must come first. AnalyticsAPI and SocialAPI bridges dereference AppActivity.instance and
        // would throw NullPointerException if called before this assignment.
        AppActivity.instance = this;

        // Init native API
        Logger.setLogLevel(0);
        // The native library has to be loaded before any native method is called, such as
        // native_onInitGameAPI and nativeSetPushImpact below. With the log level set to 0 just
        // above, only Logger.e output is printed.
        rlxApplication.LoadModule();

        Logger.v("Activity", "onCreate");

        // Splashscreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The splash layout is shown here only on Lollipop and later. startGame shows it on
            // every version when it fails.
            setContentView(R.layout.splashscreen);
        }

        // Facebook API
        socialApi = new FacebookApi(this, savedInstanceState);

        // Init GooglePlayActivity
        gameServices = new GameServicesApi(this, Logger.getLoglevel() == 3, 5);
        backupData = new BackupDataGoogle(this);

        // Init in app billing
        purchaseManager = new GooglePurchaseAPI(this);

        getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        // Init FirebaseApi
        firebaseApi = new NotificationAPIImpl();
        firebaseApi.askForPushAuthorization(this);

        // Init app invites
        inviteApi = InviteAPI.addAdapter(this, new GoogleInviteApi(this));

        // Init analytics
        analytics = new FlurryImpl(this);

        // Init InputHandler
        if (HoneyCombInputController.isSupported()) {
            inputControllers.add(new HoneyCombInputController());
        } else {
            // Exactly one controller is used: the HoneyComb one when supported, otherwise the
            // Priralix one.
            inputControllers.add(new PriralixInputController());
        }

        // Init Game API
        AppActivity.native_onInitGameAPI(2);

        // Add Activitylifecycle observer
        getApplication().registerActivityLifecycleCallbacks(socialApi);
        getApplication().registerActivityLifecycleCallbacks(backupData);
        getApplication().registerActivityLifecycleCallbacks(gameServices);
        getApplication().registerActivityLifecycleCallbacks(purchaseManager);
        getApplication().registerActivityLifecycleCallbacks(analytics);
        for (GameControllerAPI input : inputControllers) {
            // Each controller is initialised with this activity as both of its arguments before it
            // is registered for lifecycle callbacks.
            input.init(this, this);
            getApplication().registerActivityLifecycleCallbacks(input);
        }

        // super.onCreate runs after all the registrations above. The framework's Activity.onCreate
        // dispatches onActivityCreated, so every observer registered here also sees this activity
        // being created.
        super.onCreate(savedInstanceState);

        //check APP START EVENT
        Intent intent = getIntent();
        // A launch carrying data (for example, a push or deep link) sets push impact to 1 and
        // passes the URI string and the "GCM" extra, which may be null, to native. Any other
        // launch sets impact to 0.
        if (intent.getData() != null) {
            AnalyticsAPI.nativeSetPushImpact(1);
            AppActivity.native_applicationDidFinishLaunching(intent.getData().toString(), intent.getStringExtra("GCM"));
        } else {
            AnalyticsAPI.nativeSetPushImpact(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.finish();
        // Ends the whole process after finishing, so no native or static state carries over into a
        // later activity instance.
        System.exit(0);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean success = false;
        for (GameControllerAPI input : inputControllers) {
            // The non-short-circuit |= offers the event to every controller, even after one has
            // already handled it.
            success |= input.onGenericMotionEvent(event);
        }
        if (success) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Hardware Backbutton?
        boolean quit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && !event.isAltPressed()) {
            // Back without Alt asks native first. A result of -1 sets quit, so the event is
            // consumed and super's default back handling never runs. Any other result shows the
            // quit prompt, and the event may still reach super.
            if(AppActivity.native_onQuitRequested() == -1) {
                quit = true;
            } else {
                showQuitPrompt();
            }
        }

        // Key events reach native and the controllers only once gameReady is set. Any controller
        // returning true also consumes the event.
        if (gameReady) {
            if (rlxApplication.isValid()) {
                AppActivity.native_onKeyEvent(keyCode, event.getAction());
            }
            for (GameControllerAPI input : inputControllers) {
                quit |= input.onKeyDown(keyCode, event);
            }
        }

        // consume event
        if (quit) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // consume event
        boolean success = false;
        for (GameControllerAPI input : inputControllers) {
            success |= input.onKeyUp(keyCode, event);
        }

        if (success) {
            return true;
        }
        // Key-ups that no controller consumed reach native only when the activity is ready and the
        // native side is valid.
        if (!isActivityReady()) {
            return super.onKeyUp(keyCode, event);
        }

        if (rlxApplication.isValid()) {
            AppActivity.native_onKeyEvent(keyCode, event.getAction());
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStart() {
        // super runs first, then native is notified. onStop keeps the same order.
        super.onStart();
        if (rlxApplication.isValid()) {
            AppActivity.native_onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (rlxApplication.isValid()) {
            AppActivity.native_onStop();
        }
    }

    @Override
    public void startGame() {
        // Check for storage
        if (getExternalFilesDir(null) == null) {
            // Without external storage the splash and an error dialog are shown, and the return
            // leaves surfaceView null.
            setContentView(R.layout.splashscreen);
            showErrorDialog(R.string.text_external_storage_not_mounted, R.string.text_quit);
            return;
        }

        // Check device compatibility
        int compatible = AppActivity.native_isCompatible();
        // A compatibility result of 0 stops startup in the same way as missing storage.
        if (compatible == 0) {
            setContentView(R.layout.splashscreen);
            showErrorDialog(R.string.text_device_not_compatible, R.string.text_quit);
            return;
        }

        // create android surface
        surfaceView = new GameSurfaceView(getApplication());

        // Initialize Native Code
        AppActivity.native_onInitGameAPI(2);
        // The UUID passed to native is Build.SERIAL, taken from AnalyticsAPI.
        AppActivity.native_onInitUUID(AnalyticsAPI.serialNumber);
        // Calling getExternalFilesDir(null) again is safe from null here because the check above
        // already returned when it was null.
        AppActivity.native_onInitFS(getDataDirectory(), getExternalFilesDir(null).getAbsolutePath(), 2);

        // Init in app billing
        purchaseManager.initialize(this, PurchaseAPI.parseJson(this, "AppFeatures.json"), getString(R.string.gp_key));

        // activate viewport
        setFullscreen(true);

        // resume native code
        setContentView(surfaceView);
        // The surface is attached as the content view before it is resumed.
        surfaceView.onResume();

        // check for backup
        backupData.start();
    }

    @Override
    public void onJoystickConnected(int type, int info, int state) {
        AppActivity.native_onJoystickConnected(type, info, state);
    }

    @Override
    public void hideButtons() {
        // Hides buttons on the window's decor view rather than on the game surface.
        hideButtons(getWindow().getDecorView());
    }

    @Override
    public int transformPlayerIndex(int index) {
        // Player indices pass through unchanged.
        return index;
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onIabQueueCallback(int handle, int resultCode, String productId) {
        // Billing queue results go straight to native along with the handle native supplied.
        AppActivity.native_onIabQueueCallback(handle, resultCode, productId);
    }

    @Override
    public void pauseGame() {
        // Mirrors resumeGame, with the same two checks before pausing native.
        if (isActivityReady()) {
            if (rlxApplication.isValid()) {
                AppActivity.native_onPause();
            }
        }
    }
}
