package app.purchase;

/**
 * Hooks the purchase layer uses to check products and to report request states back to the game.
 */
public interface PurchaseCallbacks {
    boolean isProductAvailable(String sku);

    /**
     * Notify the game of a purchase request state
     * @param callbackId
     * @param state
     * @param sku
     */
    void queueCallback(int callbackId, int state, String sku);

}
