// Stand-in for the Play expansion-file downloader library (not served by Maven Central). It checks
// for the main expansion file for real (DownloaderClientMarshaller). A subclass (the older API) gives
// its own key, salt and alarm receiver. Where a download is needed, its licence step asks the
// licence server (the licensing stand-in, which always refuses), so the download never starts and
// the client hears STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class DownloaderService extends Service {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static final String ACTION_STATE = "com.google.android.vending.expansion.downloader.STATE";
    public static final String ACTION_CONTINUE = "com.google.android.vending.expansion.downloader.CONTINUE";
    public static final String EXTRA_STATE = "state";
    static final String EXTRA_PENDING_INTENT = "pendingIntent";
    static final String EXTRA_SALT = "salt";
    static final String EXTRA_KEY = "key";

    /**
     * The last state reported, 0 before the licence step has answered.
     */
    static int state;

    /**
     * The intent of the current start; the key and salt of the static start come in it.
     */
    Intent startIntent;

    public static int startDownloadServiceIfRequired(Context context, String channelId, PendingIntent pendingIntent, byte[] salt, String publicKey) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        intent.putExtra(EXTRA_SALT, salt);
        intent.putExtra(EXTRA_KEY, publicKey);
        try {
            return DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, DownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            return LVL_CHECK_REQUIRED;
        }
    }

    public String getPublicKey() {
        return startIntent.getStringExtra(EXTRA_KEY);
    }

    public byte[] getSALT() {
        return startIntent.getByteArrayExtra(EXTRA_SALT);
    }

    /**
     * The receiver that retry alarms would wake; this stand-in never pauses a download, so it sets
     * no alarm.
     */
    public String getAlarmReceiverClassName() {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_CONTINUE.equals(intent.getAction())) {
            if (state != 0) {
                notifyState(state);
            }
            return START_NOT_STICKY;
        }
        startIntent = intent;
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AESObfuscator obfuscator = new AESObfuscator(getSALT(), getPackageName(), deviceId);
        new LicenseChecker(this, new ServerManagedPolicy(this, obfuscator), getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                // This stand-in has no download server to fetch the file's location from.
                notifyState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override
            public void dontAllow(int reason) {
                notifyState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode) {
                notifyState(IDownloaderClient.STATE_FAILED);
            }
        });
        return START_NOT_STICKY;
    }

    void notifyState(int newState) {
        state = newState;
        sendBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName()).putExtra(EXTRA_STATE, newState));
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
