/*
 * Receives the expansion downloader's alarm broadcasts and passes them to
 * DownloaderClientMarshaller, which starts AppDownloaderService if the download still needs it; a
 * NameNotFoundException from that check is only printed.
 */
package com.dorrovo.brotherhood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AppDownloadAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

        try {
        	Log.v("AppDownloadAlarmReceiver","Called");
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
                    AppDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
}
