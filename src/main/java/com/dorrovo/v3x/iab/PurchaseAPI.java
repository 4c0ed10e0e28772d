package com.dorrovo.v3x.iab;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.engine.platform.billing.PlatformCallbacks;

import com.dorrovo.v3x.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Store-neutral base of the purchase layer. The engine addresses products by their key; the map
 * from AppFeatures.json gives each key its store id. Results reach the engine through the
 * callbacks that setup stored, prices through SetPriceForProduct.
 */
public abstract class PurchaseAPI implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so the most recent setup call decides which callbacks every instance reports to.
     */
    public static PlatformCallbacks callbacks;

    // product key -> store id
    public Map<String, String> products;

    // Price cache: store id -> localized price
    public Hashtable<String, String> cache;

    public abstract void initialize(PlatformCallbacks callbacks, Map<String, String> products, String key);

    public abstract boolean isSupported();

    public abstract boolean restorePurchases(int requestCode);

    public abstract boolean consumePurchase(int requestCode, String productKey);

    public abstract boolean startPurchase(int requestCode, String productKey, boolean subscription);

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract String getCurrency();

    public static native void SetPriceForProduct(String productKey, String price);

    /**
     * Hands a request state on to the callbacks that setup stored.
     */
    public static void QueueCallback(int handle, int state, String productKey) {
        // setup must have run first; while callbacks is null this throws NullPointerException.
        callbacks.onIabQueueCallback(handle, state, productKey);
    }

    /**
     * Reads the "products" object of the asset. A missing or malformed asset gives an empty map.
     */
    public static Map<String, String> parseJson(Context context, String asset) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // The "\\A" delimiter makes next() return the whole asset as a single token.
            Scanner scanner = new Scanner(context.getAssets().open(asset), "UTF-8").useDelimiter("\\A");
            JSONObject json = new JSONObject(scanner.next()).getJSONObject("products");
            scanner.close();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (Exception e) {
            // An exception part way through the loop keeps the entries read so far, so the result
            // can be a partial map rather than an empty one.
            Logger.logException(e);
        }
        return map;
    }

    public void setup(PlatformCallbacks callbacks, Map<String, String> products) {
        PurchaseAPI.callbacks = callbacks;
        this.products = products;
    }

    // Returns null for a store id that is in no entry of the map.
    public String findProductKey(String productId) {
        // Linear scan. If two keys share a store id, the key returned depends on the map's
        // iteration order.
        for (Map.Entry<String, String> entry : products.entrySet()) {
            if (entry.getValue().equals(productId))
                return entry.getKey();
        }
        return null;
    }

    // Returns null for an unknown product key.
    public String findProductId(String productKey) {
        return products.get(productKey);
    }

    /**
     * The store ids whose details are asked as in-app items. The map does not tell an item from a
     * subscription, so both lists hold every store id of the map.
     */
    public List<String> getUnpurchasedProducts() {
        // A new list on every call, so callers may change it without touching products.
        return new ArrayList<String>(products.values());
    }

    // The store ids whose details are asked as subscriptions.
    public List<String> getPurchasedProducts() {
        return new ArrayList<String>(products.values());
    }
}
