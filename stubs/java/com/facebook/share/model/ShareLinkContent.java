// Stand-in for the Facebook SDK's link share content, built with b_2: a(uri) sets the link, a()
// builds. The link goes to the share intent as its data.
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private final Uri link;

    private ShareLinkContent(Uri link) {
        this.link = link;
    }

    @Override
    public void putInto(Intent intent) {
        intent.setData(link);
    }

    public static class b_2 {
        private Uri link;

        public b_2 a(Uri link) {
            this.link = link;
            return this;
        }

        public ShareLinkContent a() {
            return new ShareLinkContent(link);
        }
    }
}
