// Stand-in for the Facebook SDK's shared photo, built with b_2: a(bitmap) sets the image, a() builds.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class b_2 {
        private Bitmap bitmap;

        public b_2 a(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto a() {
            return new SharePhoto(bitmap);
        }
    }
}
