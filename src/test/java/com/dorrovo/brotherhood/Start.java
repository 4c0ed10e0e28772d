/*
 * Runs one scripted start of the game as a JUnit test, either under a test runner or from main,
 * and prints each step instead of asserting on it. start() drives the activity through launch, the
 * storage grant and the queued downloader services. After each step, show() drains the main looper
 * and prints the visible texts, new toasts, a newly shown dialog, every notification and new
 * "engine" log lines. The logged, toasts and dialog fields remember what was already printed, so
 * each step adds only what is new, except notifications, which are printed in full every time.
 */
package com.dorrovo.brotherhood;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Starts the program with Robolectric as its Android host: launches BrotherhoodActivity as the
 * launcher does, does for it what the user and Android do (the user allows the storage permission,
 * Android grants it and runs the services the app starts) and prints what a person would see, with
 * the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs this class through JUnitCore so it can be started as a plain program; the exit status
     * is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(Start.class).wasSuccessful();
        // The GL thread of the surface does not end by itself.
        System.exit(ok ? 0 : 1);
    }

    /**
     * Count of "engine" log entries already printed; show() advances it, so each entry is printed
     * once.
     */
    private int logged;
    /**
     * Count of toasts already printed, kept the same way as logged.
     */
    private int toasts;
    /**
     * Last dialog printed; show() prints a dialog again only when a different one is showing.
     */
    private Dialog dialog;

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent gives the activity the same action and category as a
        // start from the home screen. setup() then runs it through create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<BrotherhoodActivity> controller = Robolectric.buildActivity(BrotherhoodActivity.class, launch).setup();
        BrotherhoodActivity activity = controller.get();
        show("The game starts", activity);

        // The user taps Allow on the snackbar; Android asks and the user grants.
        click(activity.snackbar.getView(), "Allow");
        String[] permission = { Manifest.permission.READ_EXTERNAL_STORAGE };
        shadowOf(app).grantPermissions(permission);
        // 9007 is the request code the activity uses when asking, as StartTest checks. The grant
        // is made first so the permission state agrees with the result passed in.
        activity.onRequestPermissionsResult(9007, permission, new int[] { PackageManager.PERMISSION_GRANTED });
        show("The user allows storage access", activity);

        // Android runs the downloader service that the app started; a second later the licence
        // server answers, the downloader's check and the app's own.
        Intent service;
        // Drains the queue of services started so far, running each one as DownloaderService
        // whatever component its intent names.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(DownloaderService.class, service).create().startCommand(0, 1);
        }
        // Moves the main looper's clock one second ahead, so messages posted with a delay up to
        // then are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show("The licence server answers", activity);
    }

    private void show(String step, BrotherhoodActivity activity) {
        // Runs pending main-looper work first, so what is printed reflects the outcome of the
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step);
        StringBuilder screen = new StringBuilder();
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println("[screen]" + screen);
        List<android.widget.Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
        // Starts at the count printed by earlier steps and prints only toasts shown since. The
        // text is read by reflection from the toast's shadow.
        for (; toasts < shown.size(); toasts++) {
            System.out.println("[toast] " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // getLatestDialog reports only the last dialog created, so a dialog shown and replaced
        // within one step is not printed. A dialog that is no longer showing is not printed
        // either.
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            StringBuilder text = new StringBuilder();
            texts(latest.getWindow().getDecorView(), text);
            System.out.println("[dialog]" + text);
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        List<ShadowLog.LogItem> engine = ShadowLog.getLogsForTag("engine");
        for (; logged < engine.size(); logged++) {
            System.out.println("[engine] " + engine.get(logged).msg);
        }
    }

    /**
     * Depth-first walk that skips an invisible view together with its whole subtree. Buttons are
     * tested before TextView because a Button is a TextView: "Allow" prints as " [Allow]", plain
     * texts print after a space, and empty texts are left out.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            out.append(" [").append(((Button) view).getText()).append(']');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Clicks every button with exactly this label anywhere below the view, not only the first one,
     * and does not check visibility.
     */
    private static void click(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            System.out.println("-- The user taps " + label);
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), label);
            }
        }
    }
}
