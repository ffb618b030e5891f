// Stand-in for Google Play's billing helper: the store sells and holds only what a caller stocks, and never takes pay.
package com.ralroren.zufflin.GooglePlay.IAP.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class IabHelper
{
	public static final HashMap<String, SkuDetails>	storeProducts = new HashMap<String, SkuDetails>();
	public static final Vector<Purchase>			storePurchases = new Vector<Purchase>();
	
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	public IabHelper(Context aContext, String aPublicKey)
	{
	}
	
	public void startSetup(OnIabSetupFinishedListener aListener)
	{
		// Succeeds at once, on the caller's thread; Google Play's helper binds to the billing
		// service and answers later.
		aListener.onIabSetupFinished(new IabResult(0, "Setup successful"));
	}
	
	// The store answers later, on the UI thread, as Google Play does
	public void queryInventoryAsync(final boolean aQuerySkuDetails, final List<String> aSkus, final QueryInventoryFinishedListener aListener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Inventory inv = new Inventory();
				for(String sku : aSkus)
				{
					if(aQuerySkuDetails && storeProducts.containsKey(sku)) inv.skuDetails.put(sku, storeProducts.get(sku));
				}
				inv.purchases.addAll(storePurchases);
				aListener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"), inv);
			}
		});
	}
	
	public void launchPurchaseFlow(Activity aActivity, String aSku, int aRequestCode, OnIabPurchaseFinishedListener aListener, String aExtraData)
	{
		// Always fails without showing a purchase screen, unlike Google Play's helper.
		aListener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable, " + aSku + " not paid"), null);
	}
	
	public void consumeAsync(Purchase aPurchase, OnConsumeFinishedListener aListener)
	{
		if(storePurchases.remove(aPurchase)) aListener.onConsumeFinished(aPurchase, new IabResult(0, "Consumed " + aPurchase.getSku()));
		else aListener.onConsumeFinished(aPurchase, new IabResult(8, "Not owned: " + aPurchase.getSku()));
	}
	
	public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		// Always false; Google Play's helper returns true for its own purchase's request code.
		return false;
	}
	
	// Nothing is bound to the store, so there is nothing to let go
	public void dispose()
	{
	}
}
