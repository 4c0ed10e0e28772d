// Stand-in for the Facebook SDK's login manager (its instance is f.b()). c(activity, permissions)
// and b(activity, permissions) (publish) start an activity for a result: action "d.c.h0.f.LOGIN",
// request code 0xFB01, extras "permissions" (string list) and "publish". The host's answer, handed
// on through the callback manager, decides: RESULT_CANCELED cancels; an "error" extra or a missing
// "token" is an error; otherwise the current token is made from "token", "expires" (ms since 1970)
// and "permissions" (string list) and the running token trackers are told. a() logs out.
package d.c.h0;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class f {
    private static final int REQUEST_CODE = 0xFB01;
    private static final f instance = new f();

    public static f b() {
        return instance;
    }

    public void a(d.c.e_2 callbackManager, final d.c.g<g> callback) {
        callbackManager.put(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            String token = data == null ? null : data.getStringExtra("token");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.a();
            } else if (error != null || token == null) {
                callback.a(new d.c.j(error));
            } else {
                List<String> granted = data.getStringArrayListExtra("permissions");
                AccessToken accessToken = new AccessToken(token, new Date(data.getLongExtra("expires", 0)),
                        granted == null ? new ArrayList<String>() : granted);
                d.c.d_2.set(accessToken);
                callback.a(new g(accessToken));
            }
        });
    }

    public void c(Activity activity, Collection<String> permissions) {
        start(activity, permissions, false);
    }

    public void b(Activity activity, Collection<String> permissions) {
        start(activity, permissions, true);
    }

    public void a() {
        d.c.d_2.set(null);
    }

    private void start(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent("d.c.h0.f.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        intent.putExtra("publish", publish);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
