package app.engine.platform.billing;

import com.dorrovo.v3x.iab.IabListener;

/**
 * What the platform layer asks of the activity. Queued billing results arrive through
 * IabListener.onIabQueueCallback, the call that PurchaseCallbacks names queueCallback.
 */
public interface PlatformCallbacks extends IabListener {
    boolean hasPermission(String permission);

    /**
     * The numbering of services and the meaning of the returned status belong to the implementer.
     */
    int getStatus(int service);

    int getIntFlag(String flag);
}
