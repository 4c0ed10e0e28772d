// Stand-in for the Facebook SDK's share dialog. c(type) tells whether it can show that kind of
// content (links and photos). Showing starts an activity for a result: action "d.c.j0.e.a_2.SHARE",
// request code 0xFB02, the mode's name as "mode", and the content (a link as the intent's data,
// photos as the "photos" bitmap list). The host's answer, handed on through the callback manager,
// decides: RESULT_CANCELED cancels, an "error" extra is an error, otherwise success with the
// "postId" extra, if any.
package d.c.j0.e;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import d.c.g0.i;

public class a_2 extends i<ShareContent, d.c.j0.b_2.a_2> {
    public enum d_2 {
        AUTOMATIC
    }

    private static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public static boolean c(Class<? extends ShareContent> type) {
        return type == ShareLinkContent.class || type == SharePhotoContent.class;
    }

    @Override
    public void a(d.c.e_2 callbackManager, final d.c.g<d.c.j0.b_2.a_2> callback) {
        callbackManager.put(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.a();
            } else if (error != null) {
                callback.a(new d.c.j(error));
            } else {
                callback.a(new d.c.j0.b_2.a_2(data == null ? null : data.getStringExtra("postId")));
            }
        });
    }

    @Override
    public void a(ShareContent content) {
        a(content, d_2.AUTOMATIC);
    }

    public void a(ShareContent content, d_2 mode) {
        Intent intent = new Intent("d.c.j0.e.a_2.SHARE");
        intent.putExtra("mode", mode.name());
        content.putInto(intent);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
