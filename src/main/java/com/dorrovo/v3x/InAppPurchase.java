/*
 * Defines what a store backend must supply: prices and purchases by product index, restoring past
 * transactions, a support check, and Activity lifecycle and result hooks.
 */
package com.dorrovo.v3x;

import android.content.Context;
import android.content.Intent;

public abstract class InAppPurchase 
{
	abstract public void onCreate(Context in_Context);
	abstract public String GetPrice(int in_ProductIndex);
	abstract public Boolean Purchase(int in_ProductIndex);
	abstract public Boolean RestoreTransactions();
	abstract public Boolean IsSupported();
	abstract public void onStart();
    abstract public void onResume();
    abstract public void onStop();
    abstract public void onDestroy();
	abstract public Boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
