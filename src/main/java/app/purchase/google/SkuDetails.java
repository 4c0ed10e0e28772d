/*
 * Parses one SKU detail JSON string into final fields and keeps the raw JSON for toString.
 * optString gives an empty string for any missing key, so absent fields become empty rather than
 * null. Malformed JSON makes the constructor throw JSONException.
 */
package app.purchase.google;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final String productId;
    public final String price;
    public final String description;
    public final String priceCurrencyCode;
    public final String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        o.optString("type");
        price = o.optString("price");
        o.optString("title");
        description = o.optString("description");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    /**
     * The inventory listener reads this and exposes it as the current currency.
     */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String toString() {
        return "SkuDetails:" + json;
    }
}
