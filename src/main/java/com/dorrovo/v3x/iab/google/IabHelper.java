/*
 * Wraps the version 3 billing service in a setup step followed by purchase, inventory and consume
 * calls. Every purchase, inventory or consume call that reaches the service first passes
 * checkSetupDone, so startSetup must have succeeded. flagStartAsync and flagEndAsync allow one
 * operation at a time. A purchase flow holds that slot from launchPurchaseFlow until
 * handleActivityResult, while queryInventoryAsync and consumeAsync hold it until their posted job
 * ends. Outcomes travel as IabResult values: negative codes come from this class and codes 0 and
 * up from the store, and getResponseDesc turns both into text.
 */
package com.dorrovo.v3x.iab.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.purchase.google.IabException;
import app.purchase.google.IabResult;
import app.purchase.google.Inventory;
import app.purchase.google.Purchase;
import app.purchase.google.SkuDetails;

import com.android.vending.billing.IInAppBillingService;
import com.dorrovo.v3x.Logger;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's billing service (API version 3) through its AIDL interface. One
 * asynchronous operation runs at a time; its listener is called from the main looper. Purchases
 * count only when their signature verifies against the app's public key.
 */
public class IabHelper {
    /**
     * Codes 0 and up come from the billing service; the negative IABHELPER codes are raised by
     * this class. getResponseDesc looks up -1000 - code in its helper table, so -1003 reads as
     * entry 3.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Item type strings passed to the service. A Purchase records the type it was bought or listed
     * under, and only ITEM_TYPE_INAPP can be consumed.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public Context context;
    public String signatureBase64;
    public boolean debugLog;
    public String debugTag = "IabHelper";
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    /**
     * True only after onServiceConnected has found billing v3 support for in-app items; dispose
     * clears it.
     */
    public boolean setupDone;
    /**
     * Decided during setup. When false, subscription purchases fail at once and queryInventory
     * skips the subs query.
     */
    public boolean subscriptionsSupported;
    /**
     * Guard for the one-operation-at-a-time rule. asyncOperation names the holder, so the
     * exception thrown by a second start says which call is in the way.
     */
    public boolean asyncInProgress;
    public String asyncOperation = "";
    // The purchase flow waiting for its activity result
    public int requestCode;
    /**
     * Set only once the buy screen has started. handleActivityResult takes and clears
     * purchaseListener, so a second result with the same code is ignored.
     */
    public String purchasingItemType;
    public OnIabPurchaseFinishedListener purchaseListener;
    /**
     * Posts async work to the main looper, so queries, consumes and their listeners run on the UI
     * thread after the current task returns.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context, which bindService and unbindService then use, rather than
        // the activity that created the helper.
        this.context = context.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    private void logDebug(String msg) {
        if (debugLog)
            Log.d(debugTag, msg);
    }

    /**
     * Binds the billing service; the listener hears whether it supports billing version 3.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Every failure path reports through the listener and returns before setupDone is set.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clears the binder when the store process goes away. The connection stays
                // registered, so the system can connect it again.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Version 3 support for in-app items is required. Any non-zero response ends
                    // setup with that code, such as 3 for billing unavailable.
                    int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != 0) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional and is only recorded.
                    subscriptionsSupported = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_SUBS) == 0;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                logDebug("Setup successful. Subscriptions: " + subscriptionsSupported);
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        };
        // Binding names the store package, since an implicit service intent is refused from
        // Android 5.0 on.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when the service cannot be bound, so the listener hears at
        // once instead of waiting for a connection.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void dispose() {
        // Unbinds only if setup created a connection. Afterwards the helper needs startSetup again
        // before any service call.
        if (serviceConnection != null)
            context.unbindService(serviceConnection);
        serviceConnection = null;
        service = null;
        setupDone = false;
        // With the listener dropped, a purchase result that arrives after dispose makes
        // handleActivityResult return false.
        purchaseListener = null;
    }

    // A call that needs the billing service fails at once until setup has succeeded.
    private void checkSetupDone(String operation) {
        if (!setupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void flagStartAsync(String operation) {
        checkSetupDone(operation);
        // A second start while an operation runs throws instead of queuing; for example,
        // consumeAsync called while a purchase flow waits for its result.
        if (asyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
    }

    /**
     * Releases the slot. Calling it when no operation runs only resets the same two fields.
     */
    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Shorthand for an in-app item purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Starts the store's purchase activity; its result, handed to handleActivityResult, ends the
     * flow.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Checked before flagStartAsync, so an unsupported subscription is reported through the
        // listener without taking the slot.
        if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        // Takes the slot, throwing IllegalStateException if setup is missing or another operation
        // runs. From here every failure path releases the slot before calling the listener.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // extraData goes to the store as the developer payload and comes back in
            // Purchase.getDeveloperPayload.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The three zeros are flagsMask, flagsValues and extraFlags. The result returns to
                // the activity's onActivityResult under requestCode.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Recorded only after the start succeeded, so a failed launch leaves no flow for
                // handleActivityResult to match.
                this.requestCode = requestCode;
                purchasingItemType = itemType;
                purchaseListener = listener;
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Ends the purchase flow whose request code this is. Returns false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code, or no pending flow, leaves the slot and listener untouched and
        // returns false, so the caller can pass the result to other handlers.
        if (requestCode != this.requestCode || purchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared and the slot released before any checks, so every matched result
        // ends the flow, whatever its outcome.
        purchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // A purchase is built only from data that verifies. For example, a successful response
            // whose signature does not match yields -1003 and a null purchase.
            if (!verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // purchasingItemType is the type passed to launchPurchaseFlow, and it decides
                    // later whether consumeAsync accepts this purchase.
                    purchase = new Purchase(purchasingItemType, purchaseData);
                    result = new IabResult(0, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a non-zero code passes the store's own code on; for example, 7 reads
            // as Item Already Owned.
            result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        logDebug("Purchase flow ended: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * The owned items (those whose signature verifies) and, if asked, the details of these and of
     * the extra store ids, for in-app items and, where supported, subscriptions.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        // Synchronous and blocking on service calls, so it runs on the caller's thread. For
        // queryInventoryAsync that thread is the main looper.
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        try {
            queryItems(inventory, ITEM_TYPE_INAPP, querySkuDetails, moreItemSkus);
            // Subscriptions are queried only when setup found them supported, so the inventory
            // then holds in-app items only.
            if (subscriptionsSupported)
                queryItems(inventory, ITEM_TYPE_SUBS, querySkuDetails, moreSubsSkus);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * Owned items come in pages. Each call returns data and signature lists of matching length
     * plus a continuation token, and the loop repeats until the token is null or empty.
     */
    private void queryItems(Inventory inventory, String itemType, boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException, IabException {
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(3, context.getPackageName(), itemType, continuationToken);
            checkResponse(owned, "Error refreshing inventory (querying owned items).");
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < dataList.size(); i++) {
                // Entries whose signature does not verify are left out of the inventory without an
                // error.
                if (verify(dataList.get(i), signatureList.get(i)))
                    inventory.addPurchase(new Purchase(itemType, dataList.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));

        if (!querySkuDetails)
            return;
        // Details are asked for the owned ids of this type plus moreSkus, without duplicates. For
        // example, owned [a] and moreSkus [a, b] query [a, b].
        ArrayList<String> skuList = new ArrayList<String>(inventory.getSkusByType(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku))
                    skuList.add(sku);
            }
        }
        // With no ids, no details call is made.
        if (skuList.isEmpty())
            return;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle details = service.getSkuDetails(3, context.getPackageName(), itemType, query);
        checkResponse(details, "Error refreshing inventory (querying prices of items).");
        for (String json : details.getStringArrayList("DETAILS_LIST"))
            inventory.addSkuDetails(new SkuDetails(itemType, json));
    }

    /**
     * Turns a non-zero RESPONSE_CODE into an IabException carrying that code. A missing code reads
     * as 0 and passes.
     */
    private void checkResponse(Bundle bundle, String message) throws IabException {
        int response = bundle.getInt("RESPONSE_CODE");
        if (response != 0)
            throw new IabException(response, message);
    }

    /**
     * Takes the slot now, on the caller's thread, so a second start fails at once even though the
     * query runs only when the main looper reaches the posted job.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(0, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (IabException e) {
                    // On failure the listener gets the exception's result and a null inventory.
                    result = e.getResult();
                }
                // The slot is released before the listener runs, so the listener may start the
                // next operation.
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // With no extra ids, details are asked for owned items only.
        queryInventoryAsync(true, null, null, listener);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
                try {
                    // Subscriptions cannot be consumed. The type and token checks fail before any
                    // service call is made.
                    if (!purchase.getItemType().equals(ITEM_TYPE_INAPP))
                        throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                    if (TextUtils.isEmpty(purchase.getToken()))
                        throw new IabException(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku: " + purchase.getSku());
                    // A successful consume removes ownership at the store, so the item can be
                    // bought again.
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                    if (response != 0)
                        throw new IabException(response, "Error consuming sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
                }
                // Released before the listener runs, whatever the outcome, so the listener may
                // start another operation.
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * The purchase check: the data must carry a SHA1withRSA signature that the app's public key
     * verifies. A key that does not decode verifies nothing.
     */
    private boolean verify(String data, String signature) {
        try {
            // The key is decoded on each call. A Base64 or key-spec failure, null data or
            // signature, or a signature that does not match all end as false.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT))));
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.w(debugTag, "Purchase signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Example: -1003 gives "-1003:Purchase signature verification failed", 3 gives "3:Billing
     * Unavailable", and -1011 or 9 gives ":Unknown" after the code.
     */
    public static String getResponseDesc(int code) {
        String[] billing = { "OK", "User Canceled", "Service Unavailable", "Billing Unavailable", "Item unavailable", "Developer Error", "Error",
                "Item Already Owned", "Item not owned" };
        String[] helper = { "Error", "Remote exception during initialization", "Bad response received", "Purchase signature verification failed",
                "Send intent failed", "User cancelled", "Unknown purchase response", "Missing token", "Unknown error",
                "Subscriptions not available", "Invalid consumption attempt" };
        // For helper codes, -1000 - code is the table index: -1000 maps to 0 and -1010 to 10.
        // Anything past the end falls through to Unknown.
        if (code <= -1000 && -1000 - code < helper.length)
            return code + ":" + helper[-1000 - code];
        if (code >= 0 && code < billing.length)
            return code + ":" + billing[code];
        return code + ":Unknown";
    }
}
