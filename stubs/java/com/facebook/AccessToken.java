// Stand-in for the Facebook SDK's access token (the SDK is not served by Maven Central), under the
// short member names the app calls. It holds what a login result carried: the token string, its
// expiry and the granted permissions.
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private final String token;
    private final Date expires;
    private final Set<String> permissions;

    public AccessToken(String token, Date expires, Collection<String> permissions) {
        this.token = token;
        this.expires = expires;
        this.permissions = new HashSet<>(permissions);
    }

    /** The token string. */
    public String i0() {
        return token;
    }

    /** The expiry. */
    public Date e0() {
        return new Date(expires.getTime());
    }

    /** The granted permissions. */
    public Set<String> g0() {
        return new HashSet<>(permissions);
    }

    /** True once the expiry has passed. */
    public boolean k0() {
        return !new Date().before(expires);
    }
}
