// Stand-in for the Play expansion-file downloader library (not served by Maven Central): receives
// the downloader service's state broadcasts while registered.
package com.google.android.vending.expansion.downloader.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

public abstract class BroadcastDownloaderClient {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadStateChanged(intent.getIntExtra(DownloaderService.EXTRA_STATE, 0));
        }
    };

    public abstract void onDownloadStateChanged(int newState);

    /**
     * The receiver here never calls this, while the library's client also passes on progress
     * broadcasts.
     */
    public abstract void onDownloadProgress(DownloadProgressInfo progress);

    public void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(DownloaderService.ACTION_STATE));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }
}
