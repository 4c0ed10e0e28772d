/*
 * Connects the engine's purchase layer to in-app billing through IabHelper. initialize creates the
 * helper, and once its setup succeeds a PurchaseReceiver is created and the inventory is queried,
 * which caches prices and reports owned items. startPurchase, consumePurchase and restorePurchases
 * store the request code and product id in shared fields and start helper operations, and the
 * listeners later read those fields to report states through PurchaseAPI.QueueCallback. A
 * successful purchase goes through verifyPurchase onto a single worker thread that calls
 * notifyPurchase. Lifecycle callbacks for AppActivity.instance unregister, re-register and dispose
 * the receiver and helper.
 */
package app.purchase.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.engine.platform.billing.PlatformCallbacks;
import app.resources.StringResources;
import app.resources.StyleResources;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.iab.PurchaseAPI;
import com.dorrovo.v3x.iab.google.IabHelper;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GooglePurchaseAPI extends PurchaseAPI implements PurchaseReceiver.ReceiverListener {
    private static final String TAG = "PurchaseAPI";

    // The helper object
    public IabHelper helper;

    public PurchaseReceiver receiver;
    public boolean receiverRegistered;

    public int requestCode;
    public String productId;
    public String errorMessage;
    public String userId;
    public String developerPayload;

    // Callback when consumption is complete
    public IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        // On success this reports state 3 with request code 0 rather than the stored requestCode,
        // keyed by the product key mapped back from the consumed SKU. On failure only an error
        // dialog is shown and no callback is queued.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                QueueCallback(0, 3, findProductKey(purchase.getSku()));
            } else {
                showError("Error while consuming: " + result);
            }
            Logger.d(TAG, "End consumption flow.");
        }
    };

    // Inventory
    public IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // A failed query returns early and leaves the previous cache untouched. Otherwise the
        // cache is replaced and refilled with product id to price. userId is overwritten on every
        // iteration, so it ends up holding the currency code of the last SKU visited, which
        // getCurrency returns.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure())
                return;
            cache = new Hashtable();
            for (int index = 0; index < inventory.getAllSkuDetails().size(); index++) {
                SkuDetails details = inventory.getAllSkuDetails().get(index);
                Logger.v(TAG, "| SKU " + details.getProductId() + ":" + details.getDescription() + " : " + details.getPrice());
                cache.put(details.getProductId(), details.getPrice());
                userId = details.getPriceCurrencyCode();
                // A purchase is reported only when its state is 0, with first set to true, so
                // notifyPurchase queues state 5 and shows no toast.
                Purchase purchase = inventory.getPurchase(details.getProductId());
                //Check for owned purchases
                if (purchase != null && purchase.getPurchaseState() == 0) {
                    Logger.v(TAG, "| Owned");
                    notifyPurchaseFor(0, purchase, true);
                }
                // The price is pushed under the engine's product key, not the store product id.
                PurchaseAPI.SetPriceForProduct(findProductKey(details.getProductId()), details.getPrice());
            }
        }
    };

    // Thread pool
    public static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    public final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * One core thread, one maximum thread and an unbounded queue mean verified purchases reach
     * notifyPurchase one at a time, in submission order, off the calling thread.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, keepAliveUnit, mDecodeWorkQueue);

    // Purchase Restored
    public IabHelper.QueryInventoryFinishedListener mRestoreListener = new IabHelper.QueryInventoryFinishedListener() {
        // A failed query reports -1003 with the requestCode stored by restorePurchases. Every
        // purchase in state 0 is re-reported with first set to true and counted for the toast.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                PurchaseAPI.QueueCallback(getRequestCode(), -1003, "");
                return;
            }
            Logger.v(TAG, "onQueryInventoryFinished: " + inventory.getAllPurchases().size() + " purchase");
            int count = 0;
            for (Purchase itemPurchase : inventory.getAllPurchases()) {
                if (itemPurchase.getPurchaseState() == 0) {
                    notifyPurchaseFor(0, itemPurchase, true);
                    count++;
                }
            }

            // Copied into a final local so the posted Runnable can read it.
            final int strCount = count;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), strCount + " " + getContext().getString(StringResources.text_iab_purchase_restored), Toast.LENGTH_SHORT).show();
                }
            });

            // The branch tests all purchases, not only those counted. For example, 3 purchases
            // with one in state 0 give a toast of 1 and still queue state 2 with request code 0.
            // Only an empty inventory queues -1003 with the stored requestCode.
            if (inventory.getAllPurchases().size() == 0) {
                PurchaseAPI.QueueCallback(getRequestCode(), -1003, "");
            } else {
                PurchaseAPI.QueueCallback(0, 2, "");
            }
        }
    };

    public Context context;

    /**
     * context must be an Activity, because startPurchase casts it. Its main looper runs every
     * posted dialog and purchase task.
     */
    public GooglePurchaseAPI(Context context) {
        this.context = context;
    }


    private int getRequestCode() {
        return requestCode;
    }

    private Context getContext() {
        return context;
    }

    private String getProductId() {
        return productId;
    }

    private IabHelper getHelper() {
        return helper;
    }

    /**
     * Each step catches and prints its own Throwable, so a failed registration still lets the
     * inventory query run. receiverRegistered is set only after registerReceiver returns.
     */
    public final void registerAndQuery() {
        try {
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            Logger.v(TAG, "queryInventoryAsync(mGotInventoryListener)");
            helper.queryInventoryAsync(true, getUnpurchasedProducts(), getPurchasedProducts(), inventoryListener);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public final void unregisterReceiver() {
        // The flag stops a second unregister of the same receiver, which Android rejects with an
        // exception. It is cleared before the call.
        if (receiverRegistered && receiver != null) {
            receiverRegistered = false;
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * The message is stored in a field, and the posted task reads the field, not the argument.
     * Later calls can therefore change the text before the task runs.
     */
    public final void showError(final String errorMessage) {
        this.errorMessage = errorMessage;
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialog("Error: " + GooglePurchaseAPI.this.errorMessage);
            }
        });

    }


    public final void showDialog(final String errorMessage) {
        this.errorMessage = errorMessage;
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Below Honeycomb the dialog is skipped, so the message is never shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    return;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), StyleResources.AppCompatAlertDialogStyle);
                dialogBuilder.setMessage(GooglePurchaseAPI.this.errorMessage);
                dialogBuilder.setNeutralButton(getContext().getString(StringResources.text_ok), null);
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * The receiver is unregistered and the helper disposed inside one try, so a failure in either
     * only prints. Both fields are nulled afterwards in any case, which turns handleActivityResult
     * into a no-op returning false.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Skip event for all other activities
        if (activity != AppActivity.instance)
            return;

        Logger.v(TAG, "Destroying helper.");
        try {
            unregisterReceiver();
            if (helper != null)
                helper.dispose();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        helper = null;
        receiver = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Skip event for all other activities
        if (activity != AppActivity.instance)
            return;

        Logger.v(TAG, "onPause");
        unregisterReceiver();
    }

    /**
     * receiver is non-null only after setup has succeeded and before destroy, so a resume
     * re-registers and re-queries the inventory only in that window.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Skip event for all other activities
        if (activity != AppActivity.instance)
            return;

        Logger.v(TAG, "onActivityResumed");
        if (receiver != null)
            registerAndQuery();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    // Creates the billing helper and starts its setup
    @Override
    public void initialize(PlatformCallbacks callbacks, Map<String, String> products, String key) {
        // developerPayload is reset to null, so verifyPurchase skips the payload check while it
        // stays null. The helper exists right away, but receiver stays null until the asynchronous
        // setup succeeds.
        super.setup(callbacks, products);
        Logger.i(TAG, "onCreate " + products.toString());
        developerPayload = null;
        helper = new IabHelper(context, key);
        // Verbose helper logging is enabled when the logger level is 3 or more.
        helper.enableDebugLogging(Logger.getLoglevel() >= 3, TAG);
        //Setup Listener
        IabHelper.OnIabSetupFinishedListener helperListener = new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Logger.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }
                // Created only after setup succeeds. The resume callback tests it to know billing
                // is ready.
                receiver = new PurchaseReceiver(GooglePurchaseAPI.this);

                Logger.d(TAG, "Setup successful. Querying inventory.");
                // Get Inventory
                refreshInventory();
            }
        };
        helper.startSetup(helperListener);
    }

    private void refreshInventory() {
        registerAndQuery();
    }

    private void notifyPurchaseFor(final int requestCode, final Purchase purchase, final boolean first) {
        verifyPurchase(requestCode, purchase, first);
    }

    /**
     * With a non-null developerPayload, a purchase whose payload differs is rejected with -1003. A
     * purchase state other than 0 is also rejected with -1003. A purchase that passes both checks
     * is queued on the single-thread executor, so callbacks keep their order.
     */
    public final void verifyPurchase(final int requestCode, final Purchase purchase, final boolean first) {
        if (developerPayload != null) {
            Logger.v(TAG, "Verify: " + developerPayload);
            if (!developerPayload.equals(purchase.getDeveloperPayload())) {
                PurchaseAPI.QueueCallback(requestCode, -1003, findProductKey(purchase.getSku()));
                return;
            }
        }

        if (purchase.getPurchaseState() != 0) {
            // request failed
            PurchaseAPI.QueueCallback(requestCode, -1003, findProductKey(purchase.getSku()));
            return;
        }
        Runnable StartPurchase = new Runnable() {
            @Override
            public void run() {
                notifyPurchase(requestCode, purchase, first);
            }
        };
        executor.execute(StartPurchase);
    }

    @Override
    public boolean isSupported() {
        return true;
    }


    /**
     * flagEndAsync is called first so that a new asynchronous query can start. A throwing query is
     * swallowed, and then no callback is queued at all. The method returns true in every case.
     */
    @Override
    public boolean restorePurchases(int requestCode) {
        Logger.d(TAG, "RestoreTransactions");
        this.requestCode = requestCode;
        helper.flagEndAsync();
        try {
            helper.queryInventoryAsync(mRestoreListener);
        } catch (Throwable e) {
        }
        return true;
    }

    /**
     * productKey is mapped to a store product id and stored in productId. The posted task reads
     * that shared field, so a later call can change which product is consumed.
     */
    @Override
    public boolean consumePurchase(int requestCode, final String productKey) {
        this.requestCode = requestCode;
        this.productId = findProductId(productKey);
        Logger.d(TAG, "Consume " + productId);
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a synchronous query of owned items without SKU details. If the
                    // product has no purchase, nothing is consumed and no callback is queued.
                    Purchase purchase = getHelper().queryInventory(false, null, null).getPurchase(getProductId());
                    if (purchase != null)
                        getHelper().consumeAsync(purchase, consumeListener);
                } catch (Throwable e) {
                    // Inventory query or consumption failed
                    PurchaseAPI.QueueCallback(requestCode, -1000, productKey);
                }
            }
        });
        return true;
    }

    /**
     * flagEndAsync is called before anything else. An unknown productKey returns false without
     * queuing any callback. Otherwise the flow runs on the main looper, and the method returns
     * true before the flow starts.
     */
    @Override
    public boolean startPurchase(int requestCode, final String productKey, final boolean subscription) {
        Logger.d(TAG, "p:Waiting .. ");
        helper.flagEndAsync();
        this.requestCode = requestCode;
        this.productId = findProductId(productKey);
        if (productId == null) {
            Logger.e(TAG, "p:Invalidate product Id " + productKey);
            return false;
        }
        if (subscription) {
            Logger.d(TAG, "Subscribe " + productId);
        } else {
            Logger.d(TAG, "Purchase " + productId);
        }
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // State 0 is queued before the flow is launched, so the game sees it even when
                    // the launch then throws and -1000 follows.
                    PurchaseAPI.QueueCallback(requestCode, 0, findProductKey(getProductId()));
                    if (subscription) {
                        // Both flows use request code 9006 and get purchaseListener. An empty
                        // string is sent as payload when developerPayload is null.
                        getHelper().launchSubscriptionPurchaseFlow((Activity) getContext(), getProductId(), 9006, purchaseListener, developerPayload != null ? developerPayload : "");
                    } else {
                        getHelper().launchPurchaseFlow((Activity) getContext(), getProductId(), 9006, purchaseListener, developerPayload != null ? developerPayload : "");
                    }
                } catch (Throwable e) {
                    // Helper failed to start purchase
                    PurchaseAPI.QueueCallback(requestCode, -1000, findProductKey(getProductId()));
                }
            }
        });

        return true;
    }

    // Listener that's called when a purchase flow finishes
    public IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failures report -1003 using the shared requestCode and productId fields, not values
        // taken from the result. Successes are passed on with first set to false, so
        // verifyPurchase and notifyPurchase treat them as new purchases.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                PurchaseAPI.QueueCallback(requestCode, -1003, findProductKey(productId));
                // Make toast.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), getContext().getString(StringResources.text_iab_purchase_failed), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            notifyPurchaseFor(requestCode, purchase, false);
        }
    };

    /**
     * A new purchase (first is false) queues state 2 and posts a success toast. A purchase found
     * again by an inventory or restore query queues state 5 silently.
     */
    public final void notifyPurchase(int requestCode, Purchase purchase, boolean first) {
        if (!first) {
            PurchaseAPI.QueueCallback(requestCode, 2, findProductKey(purchase.getSku()));
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getContext().getString(StringResources.text_iab_purchase_successful), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            PurchaseAPI.QueueCallback(requestCode, 5, findProductKey(purchase.getSku()));
        }
    }

    /**
     * Returns false before initialize or after destroy, when there is no helper. Otherwise the
     * helper decides whether it handled the result.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        if (helper != null) {
            return helper.handleActivityResult(requestCode, resultCode, data);
        }
        Logger.e(TAG, "Helper is null !");
        return false;
    }

    /**
     * Empty until an inventory query has succeeded with at least one SKU.
     */
    @Override
    public String getCurrency() {
        return userId == null ? "" : userId;
    }

    /**
     * This is invoked by PurchaseReceiver on each broadcast and reuses inventoryListener. A
     * throwing query surfaces as an error dialog rather than a callback.
     */
    @Override
    public void onPurchasesUpdated() {
        Logger.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            helper.queryInventoryAsync(inventoryListener);
        } catch (Throwable e) {
            // Inventory failed
            showError("Error querying inventory. Another async operation in progress.");
        }
    }

}
