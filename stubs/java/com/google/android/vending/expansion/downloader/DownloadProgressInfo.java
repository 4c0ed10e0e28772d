// Stand-in for the Play expansion-file downloader library (not served by Maven Central): the
// progress of a download.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallProgress;
}
