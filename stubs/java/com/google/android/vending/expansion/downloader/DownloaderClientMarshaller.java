// Stand-in for the Play expansion-file downloader library (not served by Maven Central): the older
// start of a downloader service subclass, from an alarm or a launch.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

public class DownloaderClientMarshaller {

    /**
     * Starts serviceClass with the extras of intent when the main expansion file of this version
     * is missing or empty.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File main = new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, versionCode)));
        if (main.length() > 0) {
            return DownloaderService.NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtras(intent));
        return DownloaderService.LVL_CHECK_REQUIRED;
    }
}
