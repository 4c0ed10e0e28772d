// Stand-in for the Play expansion-file downloader library (not served by Maven Central): the
// client's handle on the downloader service.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.content.Intent;

public class DownloaderProxy {
    private final Context context;
    private boolean connected;

    public DownloaderProxy(Context context) {
        this.context = context;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    /**
     * Asks the service to go on; it answers with its current state.
     */
    public void requestContinueDownload() {
        if (connected) {
            context.startService(new Intent(context, DownloaderService.class).setAction(DownloaderService.ACTION_CONTINUE));
        }
    }
}
