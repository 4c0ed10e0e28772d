/*
 * Builds one owned item from the store's purchase JSON. The raw text is kept in json: it is the
 * same string that IabHelper checks against its signature before it builds a Purchase.
 */
package app.purchase.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as the store's purchase data describes it. Missing fields become empty strings
 * or 0 through opt*, so only malformed JSON throws.
 */
public class Purchase {
    public final String itemType;
    public final String sku;
    public final int purchaseState;
    public final String developerPayload;
    /**
     * Empty when the JSON has no purchaseToken. IabHelper.consumeAsync refuses to consume such a
     * purchase.
     */
    public final String token;
    public final String json;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        json = jsonPurchaseInfo;
        // Parsing runs before any JSON field is read, so malformed text throws JSONException and
        // no object is made.
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        // optInt gives 0 for a missing or non-numeric purchaseState.
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String toString() {
        return "Purchase(type:" + itemType + "):" + json;
    }
}
