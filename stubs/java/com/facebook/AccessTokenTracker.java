// Stand-in for the Facebook SDK's access-token tracker: startTracking() starts a tracker,
// stopTracking() stops it, and when AccessToken.setCurrentAccessToken(token) makes token the
// current one (null after logout), every running tracker is told onCurrentAccessTokenChanged(old, new).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> running = new ArrayList<>();

    public abstract void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken);

    /**
     * Unlike the SDK's, constructing a tracker does not start it.
     */
    public void startTracking() {
        if (!running.contains(this)) {
            running.add(this);
        }
    }

    public void stopTracking() {
        running.remove(this);
    }

    static void currentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker tracker : new ArrayList<>(running)) {
            tracker.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
