/*
 * Adapts the Amazon in-app purchasing SDK to the PurchaseAPI interface, passing prices, purchase
 * results and restores to an IabListener, with integer skus sent to the SDK as decimal strings.
 * onCreate stores the context and listener, registers a BillingObserver through onStart, then asks
 * for item data, which arrives later in onItemDataResponse. Purchase and RestoreTransactions do
 * nothing until onSdkAvailable has set mAvailable, and then post their SDK requests to the main
 * looper. The SDK answers each request by calling back into the observer, which reports to
 * mListener.
 */
package com.dorrovo.v3x.iab.amazon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.dorrovo.v3x.iab.IabListener;
import com.dorrovo.v3x.iab.PurchaseAPI;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AmazonIabImpl extends PurchaseAPI {

	Context 	mContext;
	IabListener	mListener;
	/**
	 * Last sku given to Purchase; onPurchaseResponse falls back to it, and the refusal and
	 * exception paths report it.
	 */
	int 		mCurrentSku;
	/**
	 * Counts entitled receipts over every page of one restore; reset by RestoreTransactions and by
	 * each new observer.
	 */
	int			mNumSkuRestored;
	
	static final	String	TAG = "AmazonIab";
	BillingObserver mObserver;
	
	private class BillingObserver  extends BasePurchasingObserver{
	    final	String 		TAG = "AmazonIab";
		/**
		 * Set only by onSdkAvailable, and a new observer starts false, so purchases and restores
		 * are refused until the SDK reports in.
		 */
		Boolean				mAvailable = false;
	    /**
	     * Request id returned by initiatePurchaseRequest mapped to the sku it was made for, so a
	     * response can be matched to its sku.
	     */
	    Hashtable<String, Integer>	PurchaseIdToSku;
	    
	    public BillingObserver(Context inContext) {
			super(inContext);
			mNumSkuRestored = 0;
			PurchaseIdToSku = new Hashtable<String, Integer>();  //Need to hack around purchase request flaw : sku not available
		}

		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
			Log.v(TAG, "onPurchaseUpdatesResponse received: Response -" + purchaseUpdatesResponse);
			
			if (purchaseUpdatesResponse.getReceipts() != null)
			for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
				// Completed purchase
				switch (receipt.getItemType()) {
				// Entitled skus must be decimal integers; Integer.parseInt throws on anything
				// else.
				case ENTITLED:
					mNumSkuRestored++;
					mListener.onPurchaseResult(Integer.parseInt(receipt.getSku()), 0);
					break;
				case SUBSCRIPTION:
					break;
				}			
			}
			// Restores arrive in pages: while isMore is true the next page is requested from the
			// returned offset and the count keeps growing, so the toast shows only after the last
			// page.
			if (purchaseUpdatesResponse.isMore())
				PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
			else
			{
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(mContext, "" + mNumSkuRestored + " purchase(s) restored", duration);
				toast.show();
				if (mNumSkuRestored == 0)
					mListener.onPurchaseResult(0, 0); //0 : restore no sku
			}
		}

		public void onItemDataResponse(ItemDataResponse itemDataResponse) {
			switch (itemDataResponse.getItemDataRequestStatus()) {
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				// Skus that you can not purchased will be here.
				for (String s : itemDataResponse.getUnavailableSkus()) {
					 Log.v(TAG, "Unavailable SKU:" + s);
				}
				// the available items are still reported below
			case SUCCESSFUL:
				// Each returned item's sku is parsed to an int and reported with its price, in
				// whatever order the map gives.
				Map<String, Item> items = itemDataResponse.getItemData();
				for (String key : items.keySet()) {
					Item i = items.get(key);
					mListener.onReceivedPrice(Integer.parseInt(i.getSku()), i.getPrice());
				}
				break;
			case FAILED:
				Log.v(TAG, "ItemDataRequestStatus: FAILED");
				break;
			}
		}

		
		public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
			Log.v(TAG, "onGetUserIdResponse received: Response -" + getUserIdResponse);
			Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
			Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
			
			// The user id response is checked on a background thread.
			new GetUserIdAsyncTask().execute(getUserIdResponse);
		}

		public	 void onSdkAvailable(boolean isSandboxMode) {
			Log.v(TAG, "onSdkAvailable received: Response -" + isSandboxMode);
			// The user id request is sent as soon as the SDK reports it is available.
			PurchasingManager.initiateGetUserIdRequest();
			mAvailable = true;
		}

		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
			// If the request id was never recorded, the last requested sku is used, which is wrong
			// if another Purchase ran since.
			int	sku = mCurrentSku; //hack not available when using purchase observer public API
			String	r = purchaseResponse.getRequestId();
			if (PurchaseIdToSku.containsKey(r))
				sku = PurchaseIdToSku.get(r);

			final PurchaseResponse.PurchaseRequestStatus	status = purchaseResponse.getPurchaseRequestStatus();
			Log.v(TAG, "onPurchaseResponse: " + status);
			switch(status)
			{
			// An item the user already owns is reported the same as a new successful purchase.
			case ALREADY_ENTITLED:
			case SUCCESSFUL:
				mListener.onPurchaseResult(sku, 0);
				break;
			case FAILED:
				mListener.onPurchaseResult(sku, -1003);
				break;
			case INVALID_SKU:
				mListener.onPurchaseResult(sku, -1005);
				break;
			default:
				mListener.onPurchaseResult(sku, -1003);
				break;
			}
		}
	}

	@Override
	public Boolean IsSupported() {
		return true;
	}

	@Override
	public void onCreate(Context in_Context, IabListener in_Listener, List<String>	in_skus, String in_SecretKey) {
		mContext = in_Context;
		mListener = in_Listener;
		
		// The observer must be registered before the item data request, or its response has no
		// receiver.
		onStart();
		
		PurchasingManager.initiateItemDataRequest(new HashSet<String>(in_skus));
	}
	
	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
		// Each call builds a fresh observer, so mAvailable goes back to false and the request-id
		// map is emptied.
		mObserver = new  BillingObserver(mContext);
		PurchasingManager.registerObserver(mObserver);
	}
	
	@Override
	public void onStop() 	{
	}
	@Override
	public void onDestroy() {
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public Boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return null;
	}
	
	@Override
	public Boolean Purchase(final int in_sku) {
		// A refused purchase is reported under the previous mCurrentSku, not in_sku.
		if (mObserver == null || (mObserver.mAvailable == false))
		{
			Log.v(TAG, "No observer, or not available");
			mListener.onPurchaseResult(mCurrentSku, -1004);
			return false;
		}
		// The runnable reads the field when it runs, so two calls before it runs both purchase the
		// later sku.
		mCurrentSku = in_sku;
		Handler	mHandler = new Handler(mContext.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// The sku goes to the SDK as its decimal string, for example 42 as "42".
					String r = PurchasingManager.initiatePurchaseRequest("" + mCurrentSku);
					mObserver.PurchaseIdToSku.put(r, mCurrentSku); // Hack
				} catch (Throwable t) {
					Log.v(TAG, "Purchase failed");
					mListener.onPurchaseResult(mCurrentSku, -1005);
				}
			}
		});
		
		return true;
	}

	@Override
	public Boolean Consume(int in_sku)
	{
		return false;
	}
	
	@Override
	public Boolean RestoreTransactions()
	{
		if (mObserver == null || (mObserver.mAvailable == false))
		{
			Log.v(TAG, "No observer, or not available");
			mListener.onPurchaseResult(mCurrentSku, -1004);
			return false;
		}
		Handler	mHandler = new Handler(mContext.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				try {
					Log.v(TAG, "RestoreTransactions");
					// The count is reset on the main thread just before the first page is
					// requested.
					mNumSkuRestored = 0;
					PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
				} catch (Throwable t) {
					Log.v(TAG, "Restore failed");
					mListener.onPurchaseResult(mCurrentSku, -1005);
				}
			}
		});

		// Returns false even when the restore was posted; the outcome arrives only through
		// mListener.
		return false;
	}
	
	
	
	// ------ Async Task ----------
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
        @Override
        protected Boolean doInBackground(GetUserIdResponse... params) {
        	GetUserIdResponse	getUserIdResponse = params[0];
            // Only a SUCCESSFUL status returns true; any other status is logged and returns false.
            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
            {
            	getUserIdResponse.getUserId();
            	return true;
            }
            else
            	Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
            return false;
        }
    }
}
