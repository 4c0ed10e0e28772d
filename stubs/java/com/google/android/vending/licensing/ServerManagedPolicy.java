// Stand-in for the Play licensing library (not served by Maven Central): the policy that follows
// the server's answer.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public final Context context;
    public final AESObfuscator obfuscator;

    /**
     * Loads no cached answer, unlike the library's policy.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
