/*
 * Implements the game's InAppPurchase interface on top of IabHelper, and reports prices and
 * purchase outcomes back through static rlxApplication callbacks. onCreate builds the helper and
 * starts its asynchronous setup. A successful setup queries the inventory, and that listener
 * caches prices by SKU string in lSkuPrices for GetPrice. Purchase stores the SKU in mCurrentSku
 * and launches the purchase flow on the main thread, and the outcome arrives through
 * onActivityResult and mPurchaseFinishedListener. Errors go to complain and alert, which share
 * m_LastError and show a dialog on the main looper.
 */
package com.dorrovo.brotherhood.Iab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dorrovo.brotherhood.rlxApplication;
import com.dorrovo.v3x.InAppPurchase;
import com.dorrovo.v3x.iab.Inventory;
import com.dorrovo.v3x.iab.Purchase;
import com.dorrovo.v3x.iab.SkuDetails;

import java.util.Hashtable;

public class BillingImplGoogle extends InAppPurchase {

	// Debug tag, for logging
	private static final String TAG = "BillingImplGoogle";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 12345;
	/**
	 * Treated as an Activity: Purchase casts it for launchPurchaseFlow, and complain and alert
	 * build dialogs with it.
	 */
	Context mContext;

	/**
	 * Integer SKU of the latest Purchase call; the posted Runnable and the purchase listener read
	 * it later, so a newer call replaces it.
	 */
	int mCurrentSku;
    /**
     * Shared by complain and alert; the posted Runnables read it when they run, not when they are
     * posted.
     */
    String	m_LastError;

      
	@Override
	public void onCreate(Context in_Context) {
		
		 mContext = in_Context;
		 String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvbpFIO6DI6mKfN2zCRVe+IRMdSETNZip10RBmLPDwvnFy+WexzrIXVbJQm+ymV7/U4Kr/HUCu0uSfYmHNbnr9LquWiCblY3Oupg4wbWPmN0J0jkrXTYkqshmDtnKd3AMSW15u6NLb91PNxsmOBTZVK7SUbI0PXcnBTvFDIT1YnG9Fg4YPYQXQHwlUCjt3x1sIpMD+DYNu74OUICMjOkyHP/eDCc82fSlOKtWmcADdr9U8bDjUYTftJpFEpgTHHJrO7IptYUgEWFskkzbId+j0L+kLhWtd6Vt3vzzuUKp6ZrcvtqGvePiBT2RhX1pmBhRE1T8bE6gSdIeEXy32WoGiQIDAQAB";

	        // Create the helper, passing it our context and the public key to verify signatures with
	        Log.d(TAG, "Creating IAB helper.");
	        mHelper = new IabHelper(in_Context, base64EncodedPublicKey);

	        // enable debug logging (for a production application, you should set this to false).
	        mHelper.enableDebugLogging(false);
	        Log.d(TAG, "Starting setup.");
	        
	        // Setup finishes asynchronously, and the inventory is queried only after the listener
	        // sees success, so GetPrice returns null until then.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                Log.d(TAG, "Setup finished.");

	                if (!result.isSuccess()) {
	                    // Oh noes, there was a problem.
	                    complain("Problem setting up in-app billing: " + result);
	                    return;
	                }

	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                Log.d(TAG, "Setup successful. Querying inventory.");
	                // The success path continues in mGotInventoryListener, which fills the price
	                // table.
	                mHelper.queryInventoryAsync(mGotInventoryListener);
	            }
	        });
	      
	        
	}
	
    /**
     * Set in onCreate and nulled in onDestroy; RestoreTransactions, Purchase and onActivityResult
     * dereference it, so they need onCreate first and must not follow onDestroy.
     */
    IabHelper mHelper;

	@Override
	public Boolean IsSupported() {
		// Reports support whether or not setup succeeded.
		return true;
	}

	@Override
	public Boolean RestoreTransactions() {
        // Each owned purchase found by this query is reported through mRestoreInventoryListener.
        mHelper.queryInventoryAsync(mRestoreInventoryListener);

        
        return null;
	}

	@Override
	public Boolean Purchase(int sku) {
        mCurrentSku = sku;
        // Posting to the main looper runs launchPurchaseFlow on the UI thread, whatever thread
        // calls Purchase.
        Handler mHandler = 	new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	try {         	
            		// IabHelper takes SKUs as strings, so the integer becomes its decimal text; 42
            		// becomes "42".
            		mHelper.launchPurchaseFlow((Activity)mContext, "" + mCurrentSku,
                        RC_REQUEST, mPurchaseFinishedListener);
            	}
            	catch(Throwable t){
					// Any throwable, including a failed cast of mContext to Activity, is reported
					// to the game as code -1005 for the current SKU.
					rlxApplication.onIabPurchaseResult(mCurrentSku, -1005);
            	}
            }
        });
		// Returns true once the flow is queued; the outcome comes later through
		// mPurchaseFinishedListener or the -1005 report.
		return true;
	}
	
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                complain("onQueryInventoryFinished: " + result);
                return;
            }
            // query price list
            int i = 0;
            // The table is rebuilt on each successful query and replaces earlier prices.
            lSkuPrices = new Hashtable<String, String>();
            // Each SKU must parse as an integer for the game callback, or Integer.parseInt throws;
            // SKU "3" reports its price for product 3.
            for (i = 0; i < inventory.getAllSkus().size(); i++)
            {
            	SkuDetails sku = (SkuDetails) inventory.getAllSkus().get(i);
            	Log.v(TAG,sku.getDescription() + " : " + sku.getPrice());
            	rlxApplication.onIabReceivedPrice(Integer.parseInt(sku.getSku()), sku.getPrice());
            	lSkuPrices.put(sku.getSku(), sku.getPrice());
            }
        }
    };

    /**
     * Maps SKU strings to the store's price strings; null until the first inventory query
     * succeeds.
     */
    Hashtable<String, String> lSkuPrices;

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public String GetPrice(int sku) {
		// Null before the first successful query; also null for SKUs the inventory did not list.
		if (lSkuPrices == null)
			return null;
		// The int is turned into the same decimal string that was used as the key, so 7 looks up
		// "7".
		return lSkuPrices.get(""+sku);
	}


	// Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Success reports code 0 for the consumed SKU; failure only shows an error dialog and
            // sends no result to the game.
            if (result.isSuccess()) {
            	rlxApplication.onIabPurchaseResult(Integer.parseInt(purchase.getSku()), 0);
            }
            else {
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
    
	@Override
	public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
        }
        // With the field nulled, a second onDestroy skips dispose.
        mHelper = null;
	}
	
	// Listener that's called when we finish querying the purchases to restore
    IabHelper.QueryInventoryFinishedListener mRestoreInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                complain("onQueryInventoryFinished: " + result);
                return;
            }

            // iterate the list
            int i = 0;
            String sku;
            
            // Restored purchases reach the game through the same callback and code 0 as a new
            // purchase.
            for (i = 0; i < inventory.getAllPurchases().size(); i++)
            {
            	Purchase in_purchase = (Purchase) inventory.getAllPurchases().get(i);
            	sku = in_purchase.getSku();
            	rlxApplication.onIabPurchaseResult(Integer.parseInt(sku), 0);
            }
        }
    };

	@Override
	public Boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Hands the activity result to IabHelper and returns its answer for this request code.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "onIabPurchaseFinished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
          	// On failure the SKU comes from the Purchase when there is one, otherwise 0; either
          	// way code -1002 is reported.
          	rlxApplication.onIabPurchaseResult(purchase!=null?Integer.parseInt(purchase.getSku()):0, -1002);
              return;

            }


            // A success with no Purchase object falls back to mCurrentSku.
            if (purchase == null) {
            	rlxApplication.onIabPurchaseResult(mCurrentSku, -1002);
            	return;
            }

            Log.d(TAG, "Purchase successful.");
    		// Success reports code 0 for the SKU the store returned.
    		rlxApplication.onIabPurchaseResult(Integer.parseInt(purchase.getSku()), 0);
        }
    };

	/**
	 * Stores the message and posts to the main thread, where alert adds the "Error: " prefix and
	 * posts again to show the dialog.
	 */
	void complain(String message) {
		m_LastError = message;
	    Handler mHandler = 	new Handler(mContext.getMainLooper());
	    mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	            alert("Error: " + m_LastError);
	        }
	    });
	 
	}

	/**
	 * The dialog is built inside a Runnable on mContext's main looper because dialogs need the UI
	 * thread; it reads m_LastError when it runs.
	 */
	void alert(String message) {
		
		m_LastError = message;
	    Handler mHandler = 	new Handler(mContext.getMainLooper());
	    mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	  		    AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
	  		    bld.setMessage(m_LastError);
	  		    bld.setNeutralButton("OK", null);
	  		    bld.create().show();
	        }
	    });
	}


}
