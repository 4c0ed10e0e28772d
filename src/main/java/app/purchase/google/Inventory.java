/*
 * Holds SKU details and purchases in two maps, keyed by product id and by SKU, so adding an entry
 * with an existing key replaces it. Each list getter builds a new list in HashMap iteration order,
 * which is unspecified.
 */
package app.purchase.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    public Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    /**
     * Returns the SKUs of purchases whose item type equals type exactly, or an empty list when
     * none match.
     */
    public List<String> getSkusByType(String type) {
        List<String> ownedSkus = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(type)) {
                ownedSkus.add(p.getSku());
            }
        }
        return ownedSkus;
    }
    
    public Purchase getPurchase(String productId){
       return purchaseMap.get(productId);
    }
    
    public List<SkuDetails> getAllSkuDetails(){
        List<SkuDetails>skuDetails = new ArrayList<SkuDetails>();
        for(SkuDetails dt:skuDetailsMap.values()){
            skuDetails.add(dt);
        }
        return skuDetails;
    }

    public List<Purchase> getAllPurchases(){
        return new ArrayList<Purchase>(purchaseMap.values());
    }
    
    public void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getProductId(), d);
    }

    public void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
