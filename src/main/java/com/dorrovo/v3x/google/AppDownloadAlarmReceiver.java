package com.dorrovo.v3x.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.dorrovo.v3x.Logger;

public class AppDownloadAlarmReceiver extends BroadcastReceiver {
  // This is our alarm receiver. When the alarm triggers we will send the
  // alarm to the AppDownloaderService and it will try to download the
  // file.
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      Logger.v("AppDownloadClient", "onReceive");
      // The incoming alarm intent is passed through unchanged, together with the service class
      // that should handle the download.
      DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, AppDownloaderService.class);
    } catch (PackageManager.NameNotFoundException e) {
      // A NameNotFoundException is only printed; onReceive still returns normally and nothing is
      // retried here.
      e.printStackTrace();
    }
  }
}
