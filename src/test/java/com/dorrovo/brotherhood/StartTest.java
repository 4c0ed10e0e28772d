/*
 * Drives BrotherhoodActivity's start sequence with Robolectric and checks each gate in turn. These
 * are the splash and storage snackbar, the request and the insisting re-request after a denial,
 * and a grant picked up on resume. Next come the expansion-file check with the downloader, the
 * offline path and the licence refusal, then the licensed start that builds the GL surface, the
 * start errors and the Back quit prompt. Tests set up state through Game (grantStorage, answer,
 * launch, started) and by writing .obb files under external storage. They then read the outcome
 * from toasts, the latest alert dialog, started activities and services, and the engine's recorded
 * calls. The shows and click helpers walk the view tree looking for a label.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.app.resources.IdResources;
import com.dorrovo.v3x.GLESSurfaceView;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.licensing.Policy;

import app.googleplay.ActivityLifecycleTracker;
import app.resources.StringResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start: splash, storage permission, expansion files, licence check, then startGame and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The one permission the start asks for; requests are compared against this array.
     */
    private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE };

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        Game.reset();
    }

    @Test
    public void aFreshStartShowsTheSplashAndAsksForStorage() {
        BrotherhoodActivity activity = Game.launch();

        assertTrue(shows(activity.findViewById(android.R.id.content), app.getString(R.string.app_name)));
        TextView message = activity.snackbar.getView().findViewById(IdResources.snackbar_text);
        assertEquals(app.getString(StringResources.text_permission_ask_read_storage), message.getText().toString());
        assertTrue(shows(activity.snackbar.getView(), app.getString(StringResources.text_allow)));
        // The platform is reported to the engine at launch, before any permission is given. No GL
        // surface exists until the game starts.
        assertTrue(Game.engine().contains("AppActivity.native_onInitOS(\"GOOGLEPLAY\", 35)"));
        assertNull(GLESSurfaceView.instance);
    }

    @Test
    public void theStorageSnackbarAsksAgainAndInsistsAfterADenial() {
        BrotherhoodActivity activity = Game.launch();

        // Tapping Allow must request the storage permission with code 9007 and dismiss the
        // snackbar, which leaves the field null.
        click(activity.snackbar.getView(), app.getString(StringResources.text_allow));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9007, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertNull(activity.snackbar);

        // A denial brings the snackbar back with the insisting text and a Retry button.
        activity.onRequestPermissionsResult(9007, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
        TextView message = activity.snackbar.getView().findViewById(IdResources.snackbar_text);
        assertEquals(app.getString(StringResources.text_permission_insist_read_storage), message.getText().toString());
        click(activity.snackbar.getView(), app.getString(StringResources.text_retry));
        // Retry must issue a fresh request, so the last request is compared by identity with the
        // first.
        assertTrue(shadowOf(activity).getLastRequestedPermission() != request);

        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(9007, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertNull(activity.snackbar);
        assertTrue(activity.started);
    }

    @Test
    public void gamepadAAsksAndBackClosesTheSnackbar() {
        BrotherhoodActivity activity = Game.launch();

        // Gamepad A acts like tapping Allow, and the key counts as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertEquals(9007, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(9007, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });

        // While the snackbar shows, Back is consumed to close it and does not finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(activity.snackbar);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGrantMadeInTheSettingsIsTakenUpOnResume() {
        // Launched without the permission, the activity does not start. A grant made outside the
        // app is then taken up on the next resume, which also clears permissionPending.
        ActivityController<BrotherhoodActivity> controller = Game.launch(null);
        assertFalse(controller.get().started);

        Game.grantStorage();
        controller.pause().resume();
        assertTrue(controller.get().started);
        assertFalse(controller.get().permissionPending);
    }

    @Test
    public void withoutTheExpansionFileTheDownloadIsAskedForAndTheDownloaderIsRefused() {
        Game.grantStorage();
        Game.launch();
        // With the permission granted but no .obb file, the start announces the download with a
        // toast.
        assertEquals(app.getString(StringResources.text_download_title), ShadowToast.getTextOfLatestToast());

        // Android runs the downloader service; its licence step asks the licence server.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloaderService.class.getName(), service.getComponent().getClassName());
        // Running the downloader service and letting one second pass lets its licence check
        // answer; the refusal shows as a toast, not a dialog.
        Robolectric.buildService(DownloaderService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(StringResources.text_piracy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANetworkAMissingFileEndsAtThePiracyDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both Wi-Fi and mobile network info makes the device look offline. A missing
        // file then leads straight to the piracy dialog, and no download toast appears.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Game.grantStorage();
        Game.launch();

        assertEquals(app.getString(StringResources.text_piracy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void downloaderStatesOf15AndAboveShowTheirToastAndACompletedDownloadIsCheckedAgain() throws IOException {
        ActivityController<BrotherhoodActivity> controller = Game.launch(null);
        BrotherhoodActivity activity = controller.get();

        // State 7 is below 15 and stays silent; 17 is 15 or more and shows its matching toast, the
        // no-space error.
        activity.downloadCallback.onDownloadStateChanged(7);
        assertEquals(0, ShadowToast.shownToastCount());
        activity.downloadCallback.onDownloadStateChanged(17);
        assertEquals(app.getString(StringResources.text_download_err_no_space), ShadowToast.getTextOfLatestToast());

        // A completed download: the next resume checks the file again, and the licence still refuses.
        expansionFile(1);
        // State 5 adds no toast, so the count stays at 1. It leads the next resume to check the
        // file again, and the licence then refuses.
        activity.downloadCallback.onDownloadStateChanged(5);
        assertEquals(1, ShadowToast.shownToastCount());
        controller.pause().resume();
        assertEquals(app.getString(StringResources.text_piracy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(GLESSurfaceView.instance);
    }

    @Test
    public void withTheExpansionFileTheStartEndsAtTheLicenceRefusal() throws IOException {
        expansionFile(1);
        Game.grantStorage();
        BrotherhoodActivity activity = Game.launch();
        // With the file present, no downloader service is started, and no dialog appears until the
        // licence answer arrives.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The licence server's answer arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog piracy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(StringResources.text_piracy), shadowOf(piracy).getMessage().toString());
        assertNull(GLESSurfaceView.instance);

        Button quit = piracy.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(StringResources.text_quit), quit.getText().toString());
        // Quit must open the store page for this package and finish the activity.
        quit.performClick();
        Game.idle();
        assertEquals("market://details?id=com.dorrovo.brotherhood", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void olderExpansionFilesAreDeleted() throws IOException {
        // With versionCode 3, the file for version 2 counts as older and must be deleted, while
        // the file for version 3 counts as current and is kept.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        File old = expansionFile(2);
        File current = expansionFile(3);
        Game.grantStorage();
        Game.launch();

        assertFalse(old.exists());
        assertTrue(current.exists());
    }

    @Test
    public void aLicensedStartStartsTheGame() throws IOException {
        expansionFile(1);
        Game.grantStorage();
        BrotherhoodActivity activity = Game.launch();

        // The licence server allows (the test's own answer): startApp runs startGame.
        new ActivityLifecycleTracker().activity.allow(Policy.LICENSED);
        assertNotNull(activity.surfaceView);
        assertSame(activity.surfaceView, GLESSurfaceView.instance);
        // The surface view must be the first child of the content view and the same object as the
        // static instance.
        assertSame(activity.surfaceView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The engine receives the internal files directory, then the external files directory,
        // then 2.
        assertTrue(Game.engine().contains("AppActivity.native_onInitFS(\"" + activity.getFilesDir() + "\", \"" + activity.getExternalFilesDir(null) + "\", 2)"));
        assertTrue(Game.engine().contains("AppActivity.native_onInitUUID(\"unknown\")"));
        assertNotNull(activity.purchaseManager.helper);
        // The started game runs with the window's fullscreen flag set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void startErrorsEndAtADialogWhoseButtonQuits() {
        BrotherhoodActivity activity = Game.launch();

        // startGame checks external storage first; an unknown state ends at the not-mounted
        // dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        activity.startGame();
        assertEquals(app.getString(StringResources.text_external_storage_not_mounted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With native_isCompatible answering 0, startGame stops at the incompatible-device dialog
        // before creating a surface.
        Game.answer("native_isCompatible", 0);
        activity.startGame();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(StringResources.text_device_not_compatible), shadowOf(error).getMessage().toString());
        assertNull(activity.surfaceView);

        // The dialog's positive button quits: after idling, the activity is finishing.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsTheQuitPromptAndDoesNotCloseTheGame() {
        BrotherhoodActivity activity = Game.started();

        back(activity);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(StringResources.text_really_quit), shadowOf(prompt).getMessage().toString());
        assertFalse(activity.isFinishing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertFalse(activity.isFinishing());

        // The engine may allow the quit itself: then no prompt.
        Game.answer("native_onQuitRequested", -1);
        back(activity);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        Game.answer("native_onQuitRequested", 0);
        back(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(activity.isFinishing());
    }

    private static void back(BrotherhoodActivity activity) {
        // Sends a full press, down then up, then idles the looper so that a dialog posted in
        // response is shown before the caller looks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Game.idle();
    }

    private File expansionFile(int version) throws IOException {
        // Path is <external storage>/Android/obb/<package>/main.<version>.<package>.obb. For
        // example, version 1 gives main.1.com.dorrovo.brotherhood.obb. Parent directories are
        // created first, because the obb folder does not exist in a fresh test environment.
        File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName() + "/main." + version + "." + app.getPackageName() + ".obb");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        return file;
    }

    private static boolean shows(View view, String text) {
        // A matching TextView counts only if it is itself visible. If it is not, the search goes
        // on to its siblings, and the visibility of its parents is not checked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same walk as in Start, without printing: every button in the subtree with exactly this label
     * is clicked.
     */
    private static void click(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), label);
            }
        }
    }
}
