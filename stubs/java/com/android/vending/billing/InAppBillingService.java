// Stand-in for the Play Store's billing service, the one that binding the action
// "com.android.vending.billing.InAppBillingService.BIND" reaches. It answers unpaid: it offers the
// products that addProduct configured, at their configured prices; nothing is owned and every buy
// flow ends not bought. Only a test's own sell call makes it sell an item.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
    public final Context context;
    // sku -> item type, sku -> details JSON
    public final Map<String, String> types = new HashMap<String, String>();
    public final Map<String, String> details = new HashMap<String, String>();
    // sku -> {purchase data, signature, token} of each owned item
    public final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    // the item and payload of the last buy intent
    public String buySku;
    public String buyPayload;
    public int orders;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String type, String sku, String price, String currencyCode) throws JSONException {
        types.put(sku, type);
        // Details lack the title, description and price_amount_micros that the Play Store's JSON
        // carries.
        details.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price)
                .put("price_currency_code", currencyCode).toString());
    }

    /**
     * A test's own call: the store sells the item. It becomes owned, with the payload of the last buy
     * intent if that was for it, and its purchase data is signed with the test's key.
     */
    public void sell(String sku, PrivateKey key) throws Exception {
        String token = sku + "." + (++orders);
        // Purchase data lacks the orderId, packageName and purchaseTime that the Play Store
        // includes.
        String data = new JSONObject().put("productId", sku).put("purchaseState", 0).put("purchaseToken", token)
                .put("developerPayload", sku.equals(buySku) ? buyPayload : "").toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        owned.put(sku, new String[] { data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), token });
    }

    /**
     * The data that the purchase activity of the last buy intent finishes with (result code
     * RESULT_OK): the purchase if the item has been sold since, else USER_CANCELED (1), not bought.
     */
    public Intent purchaseResult() {
        String[] purchase = owned.get(buySku);
        if (purchase == null)
            return new Intent().putExtra("RESPONSE_CODE", 1);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase[0])
                .putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> list = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (type.equals(types.get(sku)))
                list.add(details.get(sku));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", list);
        return bundle;
    }

    // Unknown item: ITEM_UNAVAILABLE (4); owned item: ITEM_ALREADY_OWNED (7).
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        int response = !type.equals(types.get(sku)) ? 4 : owned.containsKey(sku) ? 7 : 0;
        bundle.putInt("RESPONSE_CODE", response);
        if (response != 0)
            return bundle;
        buySku = sku;
        buyPayload = developerPayload;
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("type", type);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // continuationToken is ignored and every owned item comes in one answer; the Play Store
        // may page them with INAPP_CONTINUATION_TOKEN.
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            if (type.equals(types.get(entry.getKey()))) {
                items.add(entry.getKey());
                data.add(entry.getValue()[0]);
                signatures.add(entry.getValue()[1]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    // A token of no owned item: ITEM_NOT_OWNED (8).
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next()[2].equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }
}
