// Stand-in for the Play licensing library and its licence server (neither can be had here). The
// server always refuses: every check answers dontAllow(Policy.NOT_LICENSED) on the main looper, a
// second after the call, as a server's answer takes a moment.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    /**
     * Ignores all arguments, unlike the library, which decodes the key.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        destroyed = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.dontAllow(Policy.NOT_LICENSED);
                }
            }
        }, 1000);
    }

    /**
     * An answer that has not arrived yet is dropped.
     */
    public synchronized void onDestroy() {
        destroyed = true;
    }
}
