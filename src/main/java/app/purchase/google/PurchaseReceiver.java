/*
 * Broadcast receiver that forwards every received intent, whatever its action, to its listener as
 * onPurchasesUpdated. The intent's contents are ignored, and a null listener makes it a no-op.
 */
package app.purchase.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver {

    public interface ReceiverListener{
        public void onPurchasesUpdated();
    }
    public final ReceiverListener listener;
    
    public PurchaseReceiver(ReceiverListener listener){
        this.listener = listener;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
