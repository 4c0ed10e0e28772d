// Stand-in for the Facebook SDK's share content base: each kind of content puts itself into the
// intent that the share dialog starts.
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
    public abstract void putInto(Intent intent);
}
