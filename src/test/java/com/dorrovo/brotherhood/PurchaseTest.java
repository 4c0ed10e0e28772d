/*
 * Runs in-app purchase flows through the GooglePurchaseAPI of a started game. It works against an
 * InAppBillingService object holding two EUR products, registered with Robolectric as what binding
 * the Play Store's billing intent returns. Tests call purchaseManager directly and look for exact
 * native_onIabQueueCallback entries in the engine log, and for toasts. Sales are signed with a key
 * pair made by the test, so the app's signature check passes or fails as each test needs. Reports
 * made from the purchase layer's worker thread are awaited through settle().
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import app.purchase.google.GooglePurchaseAPI;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.List;

/**
 * In-app purchases through the started game, against the store stand-in bound as the Play Store's
 * billing service; results are read where the engine receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Tests, the engine and purchaseManager refer to these by their endings, product1 and
     * product2.
     */
    private static final String SKU1 = "com.dorrovo.brotherhood.product1";
    private static final String SKU2 = "com.dorrovo.brotherhood.product2";

    private InAppBillingService store;
    private BrotherhoodActivity activity;
    private GooglePurchaseAPI purchases;

    @Before
    public void start() throws Exception {
        // The products and the binding are set up before Game.started, because the prices test
        // expects them in the engine log from startup alone.
        Game.reset();
        Application app = RuntimeEnvironment.getApplication();
        store = new InAppBillingService(app);
        store.addProduct("inapp", SKU1, "1,99 €", "EUR");
        store.addProduct("inapp", SKU2, "4,99 €", "EUR");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        activity = Game.started();
        purchases = activity.purchaseManager;
    }

    @Test
    public void pricesOfTheProductsReachTheEngineAtStart() {
        List<String> engine = Game.engine();
        assertTrue(engine.toString(), engine.contains("PurchaseAPI.SetPriceForProduct(\"product1\", \"1,99 €\")"));
        assertTrue(engine.toString(), engine.contains("PurchaseAPI.SetPriceForProduct(\"product2\", \"4,99 €\")"));
    }

    @Test
    public void buyingEndsNotBoughtInTheUnpaidStore() {
        // The buy flow first queues 0 for product1 and starts the store's purchase screen under
        // request code 9006. Feeding back purchaseResult() when nothing was sold ends with -1003
        // and the failed-purchase toast.
        assertTrue(purchases.startPurchase(1, "product1", false));
        Game.idle();
        assertTrue(Game.engine().contains("AppActivity.native_onIabQueueCallback(1, 0, \"product1\")"));
        assertEquals(9006, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.onActivityResult(9006, Activity.RESULT_OK, store.purchaseResult());
        Game.idle();
        assertTrue(Game.engine().toString(), Game.engine().contains("AppActivity.native_onIabQueueCallback(1, -1003, \"product1\")"));
        assertEquals(activity.getString(R.string.text_iab_purchase_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreFindsNothingOwned() {
        // With nothing owned, a restore reports -1003 with an empty key and a toast counting 0.
        assertTrue(purchases.restorePurchases(2));
        Game.idle();
        assertTrue(Game.engine().toString(), Game.engine().contains("AppActivity.native_onIabQueueCallback(2, -1003, \"\")"));
        assertEquals("0 purchases restored", ShadowToast.getTextOfLatestToast());
    }

    // Without the store's billing service, setup fails; a restore then fails inside the call, and
    // the main looper runs on with no callback for it.
    @Test
    public void aRestoreWithoutABillingServiceQueuesNoCallback() {
        // With the bind action declared unbindable, the billing service cannot be bound. A second
        // game is started in that state, and restorePurchases still returns true.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        GooglePurchaseAPI unavailable = Game.started().purchaseManager;
        assertTrue(unavailable.restorePurchases(22));
        Game.idle();
        assertFalse(Game.engine().toString(), Game.engine().toString().contains("native_onIabQueueCallback(22,"));
    }

    @Test
    public void consumeUsesUpTheOwnedItem() throws Exception {
        // The sale is signed with the key the app now checks against. The consume reports 3 in the
        // second place and empties the store's owned set.
        store.sell(SKU1, testKey());
        assertTrue(purchases.consumePurchase(3, "product1"));
        Game.idle();
        assertTrue(Game.engine().toString(), Game.engine().contains("AppActivity.native_onIabQueueCallback(0, 3, \"product1\")"));
        assertTrue(store.owned.isEmpty());
    }

    @Test
    public void anUnknownProductKeyIsRefused() {
        // A key naming no product is refused at the call itself: it returns false, starts no
        // purchase screen and sends no callback.
        assertFalse(purchases.startPurchase(4, "nope", false));
        Game.idle();
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(Game.engine().toString(), Game.engine().toString().contains("native_onIabQueueCallback(4,"));
    }

    @Test
    public void thePurchasesUpdatedBroadcastQueriesAgain() throws Exception {
        // The broadcast makes the purchase layer query owned items again. A verified SKU1 reaches
        // the engine as (0, 5, "product1"), which settle waits for.
        store.sell(SKU1, testKey());
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        settle();
        assertTrue(Game.engine().toString(), Game.engine().contains("AppActivity.native_onIabQueueCallback(0, 5, \"product1\")"));
    }

    // A sale signed with another key than the app's fails the purchase check: the flow ends not
    // bought, and a query does not report the item as owned.
    @Test
    public void aSaleWhoseSignatureDoesNotVerifyIsNotOwned() throws Exception {
        // Called only to install a public key in the app. Its private half is dropped, so the sale
        // signed with other cannot match it.
        testKey();
        PrivateKey other = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        purchases.startPurchase(1, "product1", false);
        Game.idle();
        store.sell(SKU1, other);
        activity.onActivityResult(9006, Activity.RESULT_OK, store.purchaseResult());
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        settle();
        List<String> engine = Game.engine();
        assertTrue(engine.toString(), engine.contains("AppActivity.native_onIabQueueCallback(1, -1003, \"product1\")"));
        assertFalse(engine.toString(), engine.contains("AppActivity.native_onIabQueueCallback(0, 5, \"product1\")"));
    }

    // A consume that fails (another store operation, a buy flow, is in progress) is reported
    // under the product key.
    @Test
    public void aFailedConsumeIsReportedUnderTheProductKey() throws Exception {
        store.sell(SKU1, testKey());
        // No result is fed back for product2, so that buy flow stays open. The consume of product1
        // then fails with -1000, and SKU1 stays owned.
        purchases.startPurchase(1, "product2", false);
        Game.idle();
        purchases.consumePurchase(3, "product1");
        Game.idle();
        assertTrue(Game.engine().toString(), Game.engine().contains("AppActivity.native_onIabQueueCallback(3, -1000, \"product1\")"));
        assertFalse(store.owned.isEmpty());
    }

    /**
     * A key pair of the test's own; the app checks purchases against its public half.
     */
    private PrivateKey testKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Sets the helper's expected key to this pair's public half: X.509-encoded bytes in base64
        // with no line breaks.
        purchases.helper.signatureBase64 = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        return pair.getPrivate();
    }

    // Owned and bought items reach the engine from the purchase layer's worker thread.
    private void settle() throws Exception {
        // idle runs main-looper work that may hand jobs to the executor. Waiting on an empty task
        // submitted afterwards then lets the jobs queued before it run.
        Game.idle();
        purchases.executor.submit(new Runnable() {
            public void run() {
            }
        }).get();
    }
}
