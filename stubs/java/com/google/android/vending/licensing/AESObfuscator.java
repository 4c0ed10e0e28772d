// Stand-in for the Play licensing library (not served by Maven Central): keeps what the policy's
// cache would be obfuscated with; this stand-in caches nothing.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public final byte[] salt;
    public final String applicationId;
    public final String deviceId;

    /**
     * Only stores its arguments, unlike the library, which derives a key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
