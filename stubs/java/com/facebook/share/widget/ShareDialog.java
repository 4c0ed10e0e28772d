// Stand-in for the Facebook SDK's share dialog. canShow(type) tells whether it can show that kind of
// content (links and photos). Showing starts an activity for a result: action
// "com.facebook.share.widget.ShareDialog.SHARE", request code 0xFB02, the mode's name as "mode", and
// the content (a link as the intent's data, photos as the "photos" bitmap list). The host's answer,
// handed on through the callback manager, decides: RESULT_CANCELED cancels, an "error" extra is an
// error, otherwise success with the "postId" extra, if any.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    /**
     * Only AUTOMATIC here; the SDK also has NATIVE, WEB and FEED.
     */
    public enum Mode {
        AUTOMATIC
    }

    private static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> type) {
        // Decided by class alone; the SDK also checks the device.
        return type == ShareLinkContent.class || type == SharePhotoContent.class;
    }

    @Override
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.put(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (error != null) {
                callback.onError(new FacebookException(error));
            } else {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
            }
        });
    }

    @Override
    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent("com.facebook.share.widget.ShareDialog.SHARE");
        intent.putExtra("mode", mode.name());
        content.putInto(intent);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
