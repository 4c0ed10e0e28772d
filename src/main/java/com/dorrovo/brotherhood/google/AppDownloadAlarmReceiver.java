/*
 * Alarm receiver for the expansion-file downloader. On each broadcast it passes the incoming
 * intent to DownloaderClientMarshaller, which starts AppDownloaderService only when a download is
 * still required.
 */
package com.dorrovo.brotherhood.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Uses the {@link DownloaderClientMarshaller} to start the actual downloading
 * only when required by this application.
 */
public class AppDownloadAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        	Log.v("AppDownloadAlarmReceiver", "Called");
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
                    AppDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is only printed, and the broadcast ends without starting
            // anything.
            e.printStackTrace();
        }
    }
}
