// Stand-in for the Facebook SDK's access token (the SDK is not served by Maven Central). It holds
// what a login result carried: the token string, its expiry and the granted permissions.
// setCurrentAccessToken(token) makes token the current one (null after logout) and tells every
// running AccessTokenTracker.
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Date expires;
    private final Set<String> permissions;

    public AccessToken(String token, Date expires, Collection<String> permissions) {
        this.token = token;
        this.expires = expires;
        this.permissions = new HashSet<>(permissions);
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        // Tells trackers at once, even of an unchanged token; the SDK broadcasts changes only.
        AccessTokenTracker.currentAccessTokenChanged(old, token);
    }

    /** The token string. */
    public String getToken() {
        return token;
    }

    /** The expiry. */
    public Date getExpires() {
        return new Date(expires.getTime());
    }

    /** The granted permissions. */
    public Set<String> getPermissions() {
        return new HashSet<>(permissions);
    }

    /** True once the expiry has passed. */
    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
