// Stand-in for the Play licensing library and its licence server (neither can be had here). The
// server always refuses: every check answers dontAllow(Policy.NOT_LICENSED), later, on the main
// looper, as the real answer arrives after the call.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        destroyed = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.dontAllow(Policy.NOT_LICENSED);
                }
            }
        });
    }

    /**
     * An answer that has not arrived yet is dropped.
     */
    public synchronized void onDestroy() {
        destroyed = true;
    }
}
