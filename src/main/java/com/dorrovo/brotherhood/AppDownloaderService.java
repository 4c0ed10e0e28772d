/*
 * Supplies the expansion-file DownloaderService base class with the values it asks for through
 * overrides: the licensing public key, the salt bytes, the alarm receiver's class name and this
 * service's own class.
 */
package com.dorrovo.brotherhood;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AppDownloaderService extends DownloaderService {
	
    /**
     * Base64 public key handed to the base class through getPublicKey.
     */
    private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv7Kdrv21Eyn1HQhUauChqlj//FNIDL3NqAuIhTy3vg6u+SZZ5VfhzTi3okhIIJOrind/st8hLOYnl+yl1rp+ke0jkw5kbSjSzJQZlIUuYX/8yq7tw0i46vnx9jNvEn6UhPTXra4ZSEFMNTrGXbMPc4YpF4tcsMZqwJ+fFCFByacqauNZB2yRXPlsVgMtGZw/NLxYRtC/rldBEBc8sam1ShtoSubSqJNgfT2FsAoQKWF96KycAt1Xa7tvmjAPyQIShNffJ8w2ZsmU5wesL4cupnOFFyyRDkTwPzRyIrgbIB5BcolfXDts4W8/GgpPG4FxxPMXroQW0m+D8ZIpn5GNTQIDAQAB";

    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Naming AppDownloadAlarmReceiver here ties the base class's alarms to the receiver that
        // starts this service again.
        return AppDownloadAlarmReceiver.class.getName();
    }

	public Class<?> getServiceClass() {
		return AppDownloaderService.class;
	}
}
