package com.dorrovo.v3x.iab;

/**
 * Result codes queued by BillingImplGoogle: 0 started, 2 finished, 3 consumed, 5 restored,
 * negative on error.
 */
public interface IabListener {
	
	/*
	 * Receives a queued billing result: request handle, result code and product id.
	 */
	public void onIabQueueCallback(
			int handle,
			int resultCode,
			String productId);
}
