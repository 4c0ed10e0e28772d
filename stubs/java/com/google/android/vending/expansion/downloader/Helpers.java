// Stand-in for the Play expansion-file downloader library (not served by Maven Central): where
// expansion files live, and the text of each downloader state (the app's own strings).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.resources.StringResources;

public class Helpers {

    /**
     * "main.<version>.<package>.obb", or "patch..." for a patch file.
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * The full path of an expansion file in the app's obb folder on the shared storage.
     */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_COMPLETED:
                return StringResources.text_download_done;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                return StringResources.text_download_err_offline;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                return StringResources.text_download_err_no_device;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return StringResources.text_piracy;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return StringResources.text_download_err_bad_server;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                return StringResources.text_download_err_no_space;
            case IDownloaderClient.STATE_FAILED:
                return StringResources.text_download_err_no_connection;
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return StringResources.text_download_paused;
            default:
                return StringResources.text_download_title;
        }
    }
}
