// Stand-in for the Play expansion-file downloader library (not served by Maven Central): the
// states that the downloader reports to its client.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
    int STATE_PAUSED_BY_REQUEST = 7;
    int STATE_PAUSED_SDCARD_UNAVAILABLE = 14;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED_FETCHING_URL = 16;
    int STATE_FAILED_SDCARD_FULL = 17;
    int STATE_FAILED_CANCELED = 18;
    int STATE_FAILED = 19;
}
