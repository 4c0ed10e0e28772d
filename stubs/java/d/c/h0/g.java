// Stand-in for the Facebook SDK's login result: the access token a successful login made.
package d.c.h0;

import com.facebook.AccessToken;

public class g {
    public final AccessToken token;

    public g(AccessToken token) {
        this.token = token;
    }
}
