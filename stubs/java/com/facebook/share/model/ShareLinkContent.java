// Stand-in for the Facebook SDK's link share content, built with Builder: setContentUrl(uri) sets the
// link, build() builds. The link goes to the share intent as its data.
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

    public static class Builder {
        private Uri link;

        public Builder setContentUrl(Uri link) {
            this.link = link;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(link);
        }
    }
}
