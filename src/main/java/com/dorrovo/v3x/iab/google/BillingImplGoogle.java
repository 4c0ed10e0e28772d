/*
 * Implements the PurchaseAPI in-app billing backend on top of IabHelper. onCreate starts
 * asynchronous helper setup; on success it creates a broadcast receiver and calls onResume, which
 * registers the receiver and queries the inventory, caching localized prices and currency and
 * replaying owned purchases as restores. Purchase, Consume and RestoreTransactions overwrite
 * mCurrentHandle and mCurrentProductId, which the shared listeners read, so only the latest
 * request is tracked. Results reach the caller through QueueCallback as handle, code and product
 * id. Accepted purchases are reported from a single worker thread, while toasts and dialogs are
 * posted to the main looper.
 */
package com.dorrovo.v3x.iab.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorrovo.googleplay.R;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.iab.IabListener;
import com.dorrovo.v3x.iab.PurchaseAPI;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BillingImplGoogle extends com.dorrovo.v3x.iab.PurchaseAPI 
							   implements IabBroadcastReceiver.IabBroadcastListener
{
    private List<String> mSkus;
	
	// The helper object
    private IabHelper mHelper;
    private Context mContext;
    private String mDeveloperPayload;
    private String mPackageName;
    /**
     * Handle of the latest Purchase, Consume or RestoreTransactions call; a new call replaces it
     * before an earlier one's listener has run.
     */
    private int mCurrentHandle;
    private String mCurrentProductId;
    private String mCurrency;
    /**
     * Maps SKU to localized price string; replaced by a new table on every successful inventory
     * query, and unchanged when a query fails.
     */
    Hashtable<String, String> lSkuPrices;
    
    /**
     * Last message given to complain or alert; the posted runnables read this field when they run,
     * not the message captured at posting time.
     */
    String m_LastError;
    
    // Receives purchase update broadcasts
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * True only between a successful registerReceiver in onResume and unregisterBroadcastReceiver,
     * so the receiver is never unregistered twice.
     */
    private boolean mBroadcastReceiverRegistered;
    
    /**
     * time unit for the thread pool's keepAliveTime argument
     */
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /* 
     * Listener that's called when consumption of the product is finished.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    	
        // Success queues code 3 with handle 0 rather than mCurrentHandle; failure only shows an
        // error dialog and queues nothing.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.d("BillingImplGoogle", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                QueueCallback(0, 3, purchase.getSku());
            }
            else {
                complain("Error while consuming: " + result);
            }
            Logger.d("BillingImplGoogle", "End consumption flow.");
        }
    };    
    
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
       // Runs after every onResume or broadcast-triggered query; on failure it returns before
       // touching prices, currency or purchases.
       public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
       {
    	   // Nothing to do if the query failed
           if (result.isFailure()) {
               return;
          	}
           
           // Localized price
           lSkuPrices = new Hashtable<String, String>();
           
           for (int i=0; i<inventory.getAllSkus().size();i++)
           {
        	   SkuDetails s; 
        	   s = inventory.getAllSkus().get(i);
        	   Logger.v("BillingImplGoogle", "SKU " + s.getSku() + ":" + s.getDescription() + " : " + s.getPrice());
        	   lSkuPrices.put(s.getSku(), s.getPrice());

        	   // save currency
        	   mCurrency = s.getCurrency();
        	   
        	   // An owned purchase in state 0 is fed through completePurchaseFlow as a restore
        	   // with handle 0, so it is reported with code 5 from the worker thread.
        	   Purchase p = inventory.getPurchase(s.getSku());
        	   if (p!=null)
        	   {
        		   if(p.getPurchaseState()==0)
        		   {		   
        			   completePurchaseFlow(0, p, true);
        		   }
        	   }
        	   // The price is also pushed into PurchaseAPI's own table, in addition to lSkuPrices.
        	   PurchaseAPI.SetPriceForProduct(s.getSku(), s.getPrice());
           }
       }
    };   
    
    private final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
    
    /**
     * One thread with an unbounded queue, so verifications run one at a time in submission order.
     */
    private ThreadPoolExecutor mDecodeThreadPool =
       new ThreadPoolExecutor( 
            1,        // Initial pool size
            1,        // Max pool size
            60,  	  // Keep alive time
            KEEP_ALIVE_TIME_UNIT,
            mDecodeWorkQueue);
    
    /*
     * Listener that's called when asynchronous restore inventory is finished
     */
    private IabHelper.QueryInventoryFinishedListener mRestoreInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    	
        // Failure queues -1003 on the restore handle. On success, each purchase in state 0 goes to
        // the worker as a restore with handle 0 and code 5. The final code-2 callback is queued on
        // this thread, so it can arrive before those code-5 callbacks.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            if (result.isFailure()) 
            {
            	QueueCallback(mCurrentHandle, -1003, "");
            }
            else
            {
            	for(Purchase p : inventory.getAllPurchases())
            	{
            		if(p.getPurchaseState()==0)
            		{
            			completePurchaseFlow(0, p, true);
            		}
            	}
            	
            	// Display the number of restored transactions
              new Handler(Looper.getMainLooper()).post(new Runnable() {
            	    @Override
            	    public void run() {
              	  		// The count shown includes every owned purchase, including those not in
              	  		// state 0 and so not restored.
              	  		Toast toast = Toast.makeText(mContext,
   	            				  inventory.getAllPurchases().size() + " " + mContext.getString(R.string.text_iab_purchase_restored) , Toast.LENGTH_SHORT);
   	            		toast.show();            	  		
              	  	}
            	});

            	// Restore successfully finished
               	if(inventory.getAllPurchases().size()==0)
            		QueueCallback(mCurrentHandle, -1003, ""); // No restore
            	else
            		QueueCallback(0, 2, "");  // finished     	
            }
        }
    };    
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failure queues -1003 for mCurrentProductId and shows a toast; success goes through
        // completePurchaseFlow as a new purchase on mCurrentHandle.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	Logger.d("BillingImplGoogle", "Purchase finished: " + result + ", purchase: " + purchase);
        
        	// Report the failed purchase and quit.
            if (result.isFailure()) {
            	QueueCallback(mCurrentHandle, -1003, mCurrentProductId);
              new Handler(Looper.getMainLooper()).post(new Runnable() {
            	    @Override
            	    public void run() {
            	  		Toast toast = Toast.makeText(mContext,
            	  									 mContext.getString(R.string.text_iab_purchase_failed), Toast.LENGTH_SHORT);
          	  		toast.show();
            	  	}
            	});
                
                return;
            }
            
            completePurchaseFlow(mCurrentHandle, purchase, false);
        }
    };
    
    /**
     * Runs on the worker thread and performs no further checks. A new purchase queues code 2 and a
     * success toast; a restore queues code 5 with no toast.
     */
    private void verifyPurchase(final int handle, final Purchase purchase, final boolean bRestore)
    {
    	if(!bRestore)
    	{
    		QueueCallback(handle, 2, purchase.getSku()); 
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
    				@Override
	  	    		public void run() {
  			  	  		Toast toast = Toast.makeText(mContext,
  												 mContext.getString(R.string.text_iab_purchase_successful), Toast.LENGTH_SHORT);
  			  	  		toast.show();
	    	  		}
    		});
    	}
    	else
    	{
    		QueueCallback(handle, 5, purchase.getSku()); 
    	}
    }
    
    /**
     * Rejects with -1003 when a developer payload is set and differs from the purchase's, e.g.
     * expected "abc" against "abd". With mDeveloperPayload null, as onCreate leaves it, this check
     * is skipped.
     */
    private void completePurchaseFlow(final int handle, final Purchase purchase, final boolean bRestore)
    {
        // Check developerPayload for verification if it is available
    	if(mDeveloperPayload!=null)
    	{
    		Logger.v("BillingImplGoogle", "Verify: " + mDeveloperPayload);
    		if (!mDeveloperPayload.equals(purchase.getDeveloperPayload())) 
    		{
    			QueueCallback(handle, -1003, purchase.getSku());
    			return;
    		}
    	}
    	
        // Any purchase state other than 0 is reported as -1003 without reaching the worker.
        if(purchase.getPurchaseState()!=0)
        {
        	// Declined purchase
        	QueueCallback(handle, -1003, purchase.getSku());
        	return;
        }

        Runnable newRunnable = new Runnable() {
            public void run() {
            	verifyPurchase(handle, purchase, bRestore);
            }
        };

        // Verify on the worker thread
        mDecodeThreadPool.execute(newRunnable);
    }
	
	@Override
	public Boolean IsSupported()
	{
		// Reports support even when helper setup has failed or not yet finished.
		return true;
	}

	/*
	 *  Called from ApplicationActivity
	 * 	in ApplicationActivity onCreate 
	 */
	@Override
	public void onCreate (Context in_Context,
					   	  IabListener in_Listener,
			       	      List<String> in_skus,
			       		  String in_PublicKey)
	{
		mListener 	= in_Listener; // Pass it to base class
		mContext 	= in_Context;  // Store Context for Toast
		mSkus 		= in_skus;     // Store productIds
		mPackageName = in_Context.getPackageName();		
		
		// No developer payload is set
		mDeveloperPayload = null;
		
	    // Create the helper, passing it our context and the public key to verify signatures with
	    mHelper = new IabHelper(in_Context, in_PublicKey);

	    // enable debug logging only at log level 3
	    mHelper.enableDebugLogging(Logger.getLoglevel()==3);

	    // Start setup. This is asynchronous and the specified listener
	    // will be called once setup completes.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) {
	            Logger.d("BillingImplGoogle", "Setup finished.");

	            // On failure mBroadcastReceiver stays null, so every later onResume skips receiver
	            // registration and inventory queries.
	            if (!result.isSuccess()) {
	                complain("Problem setting up in-app billing: " + result);
	                return;
	            }

	            // The receiver for purchase update broadcasts is created once IabHelper is set up;
	            // onResume registers it and queries the inventory.
	            mBroadcastReceiver = new IabBroadcastReceiver(BillingImplGoogle.this);

	            Logger.d("BillingImplGoogle", "Setup successful. Querying inventory.");
              
	            // Called directly so the first registration and inventory query happen as soon as
	            // setup succeeds.
	            onResume();
	        }
	    });	    
	}

    @Override
	public Boolean RestoreTransactions(int handle)
	{
    	Logger.d("BillingImplGoogle", "RestoreTransactions");
    	mCurrentHandle = handle;
    	
    	// Clears the helper's in-progress flag so a stuck earlier async call cannot block this
    	// query. If the query still throws, the exception is swallowed, no callback is queued and
    	// true is returned.
    	mHelper.flagEndAsync();
    	
		try 
		{
			mHelper.queryInventoryAsync(mRestoreInventoryListener);
		}
		catch(IabHelper.IabAsyncInProgressException e) 
		{
		}

		return true;
	}
	
    
    /*
     * Consumes a purchased product.
     */
    @Override
	public Boolean Consume(final int handle,
    					   final String productId)
    {
    	mCurrentHandle = handle;
    	mCurrentProductId	= productId;
    	
    	Logger.d("BillingImplGoogle", "Consume " + productId);
    	
    	boolean bStarted = false;
    	try
    	{
			 // Synchronous query. If the product is not owned, nothing is queued and false is
			 // returned; any exception queues -1000 and also returns false.
			 Inventory inv = mHelper.queryInventory(false, null, null);
			 Purchase p = inv.getPurchase(productId);
	    	
			 if(p!=null)
			 {
				 mHelper.consumeAsync(p, mConsumeFinishedListener);
				 bStarted = true;
			 }
    	}
    	catch(Throwable t)
    	{
    		QueueCallback(handle, -1000, productId);
    	}
    	
    	return bStarted;
    }
    
    @Override
	public Boolean Purchase(final int handle, 
						 final String productId)
	{
		// Clears any pending async flag so the purchase flow can launch even if an earlier
		// operation never completed.
		mHelper.flagEndAsync();
		
		mCurrentHandle = handle;
		mCurrentProductId = productId;
		
        Logger.d("BillingImplGoogle", "Purchase " + productId);
        
        // Posted to the main looper, and true is returned before the flow starts. Code 0 is queued
        // before launching, so a launch failure yields code 0 followed by -1000 for the same
        // handle. The cast requires mContext to be an Activity.
        Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable() {

			@Override
			public void run() {
				try 
				{
					// Purchase has been started
			        QueueCallback(handle, 0, productId);
					mHelper.launchPurchaseFlow(
								(Activity)mContext, productId, 31415,
								mPurchaseFinishedListener,
								mDeveloperPayload != null ? mDeveloperPayload : "");
				}
				catch(Throwable t)
				{
					QueueCallback(handle, -1000, productId);
				}
			}
			
        });
        
        return true;
	}
    
	@Override
	public void onStart() 
	{
	}
	
	@Override
	public void onStop()
	{
	}
	
	@Override
	public void onPause()
	{
		Logger.v("BillingImplGoogle", "onPause");
		// Pairs with the registration in onResume.
		unregisterBroadcastReceiver();		
	}	
	
	@Override
	public void onResume()
	{
		Logger.v("BillingImplGoogle", "onResume");
	            
		// Null until helper setup succeeds, so earlier calls do nothing. A registration failure is
		// only printed, and the inventory query is still attempted.
		if (mBroadcastReceiver!=null)
        {
            Logger.v("BillingImplGoogle", "registerReceiver");
		    try 
		    {			
			    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
			    mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);
			    mBroadcastReceiverRegistered = true;
		    }
		    catch(Throwable t)
		    {
			    t.printStackTrace();
		    }
		    
            try 
            {
            	Logger.v("BillingImplGoogle", "queryInventoryAsync(mGotInventoryListener)");
            	// Make sure to use true as parameter value
                mHelper.queryInventoryAsync(true, null, null, mGotInventoryListener);
            } 
            catch (Throwable  e) 
            {
                complain("Error querying inventory. Another async operation in progress.");
            }            
        }
	}
	
	private void unregisterBroadcastReceiver()
	{
	    if (mBroadcastReceiverRegistered && mBroadcastReceiver!=null) {
	        mBroadcastReceiverRegistered = false;
	        mContext.unregisterReceiver(mBroadcastReceiver);
	    }		
	}
	
	/**
	 * Errors during teardown are swallowed. Afterwards onResume does nothing, but Purchase,
	 * Consume, RestoreTransactions and onActivityResult would hit the null mHelper.
	 */
	@Override
	public void onDestroy()
	{
        Logger.v("BillingImplGoogle", "Destroying helper.");
	    try
	    {
	    	unregisterBroadcastReceiver();

	        if (mHelper != null) {
	            mHelper.disposeWhenFinished();
	        }
	    }
	    catch(Throwable t)
	    {
	    	t.printStackTrace();
	    }
	    
        mHelper = null;
        mBroadcastReceiver = null;		
	}
	
	@Override
	public Boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Requires mHelper to be set, so it must come after onCreate and before onDestroy.
        Logger.d("BillingImplGoogle", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

	    // Pass on the activity result to the helper for handling
	    return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * Shows an error message in a dialog
	 */
    private void complain(String message) 
    {
    	// Posts twice: this runnable calls alert, which posts the dialog. For example,
    	// complain("X") ends with a dialog showing "Error: X".
    	m_LastError = message;
    	
    	Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable() {
			@Override
			public void run() 
			{
		        alert("Error: " + m_LastError);				
			}
        });  
    	
    }
    
	private void alert(String message) 
	{
    	m_LastError = message;
    	
    	Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable() {

			@Override
			public void run() {
			    // Below Honeycomb no dialog is shown; only m_LastError is updated.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{   
					AlertDialog.Builder bld = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
				    
					bld.setMessage(m_LastError);
				    
				    bld.setNeutralButton(mContext.getString(R.string.text_ok), null);

				    bld.create().show();
				}	
			}
        });
	}

	@Override
	public void receivedBroadcast() 
	{
        // Received a broadcast notification that the inventory of items has changed
        Logger.d("BillingImplGoogle", "Received broadcast notification. Querying inventory.");
        // Triggered by the registered receiver; an exception from the query becomes an error
        // dialog instead of propagating.
        try 
        {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Throwable  e) 
        {
            complain("Error querying inventory. Another async operation in progress.");
        }		
	}

	@Override
	public String getCurrency()
	{
		// Empty before the first successful inventory query; afterwards it holds the currency of
		// the last SKU iterated.
		return mCurrency==null ? "" : mCurrency;
	}
}
