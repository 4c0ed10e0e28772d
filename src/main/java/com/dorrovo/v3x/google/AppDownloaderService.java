/*
 * Configures the expansion-file download service by supplying its licensing public key from a
 * string resource, its salt bytes, and the receiver class its alarms should target.
 */
package com.dorrovo.v3x.google;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AppDownloaderService extends DownloaderService {
  // Placeholder salt; replace with the application's own 20 bytes.
  private static final byte[] SALT = new byte[] {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };

  @Override
  public String getPublicKey() {
    return getApplicationContext().getString(app.resources.StringResources.gp_key);
  }

  @Override
  public byte[] getSALT() {
    return SALT;
  }

  @Override
  public String getAlarmReceiverClassName() {
    // Fully qualified class name, so a fired alarm reaches AppDownloadAlarmReceiver, which
    // restarts this service if needed.
    return AppDownloadAlarmReceiver.class.getName();
  }
}
