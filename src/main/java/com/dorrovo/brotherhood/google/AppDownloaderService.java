package com.dorrovo.brotherhood.google;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AppDownloaderService extends DownloaderService {

	// You must use the public key belonging to your publisher account
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// You should also modify this salt
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0 };

	/**
	 * The downloader uses this key to verify licensing responses, so it must be the publisher's
	 * real key.
	 */
	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	/**
	 * Gives the downloader the receiver that its alarms wake to resume downloads.
	 */
	@Override
	public String getAlarmReceiverClassName() {
		return AppDownloadAlarmReceiver.class.getName();
	}
	
	public Class<?> getServiceClass()
	{
		return AppDownloaderService.class;
	}
}
