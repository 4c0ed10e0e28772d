// Stand-in for the Facebook SDK's access-token tracker and the current token: b() starts a tracker,
// c() stops it, and set(token) makes token the current one (null after logout) and tells every
// running tracker a(old, new).
package d.c;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

public abstract class d_2 {
    private static final List<d_2> running = new ArrayList<>();
    private static AccessToken current;

    public abstract void a(AccessToken oldToken, AccessToken newToken);

    public void b() {
        if (!running.contains(this)) {
            running.add(this);
        }
    }

    public void c() {
        running.remove(this);
    }

    public static void set(AccessToken token) {
        AccessToken old = current;
        current = token;
        for (d_2 tracker : new ArrayList<>(running)) {
            tracker.a(old, token);
        }
    }
}
