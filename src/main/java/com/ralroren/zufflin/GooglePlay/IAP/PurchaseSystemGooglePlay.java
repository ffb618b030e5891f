/*
 * Bridges Google Play in-app billing to native code. The constructor registers for activity
 * results and starts IabHelper setup; on success it queries the inventory for the given product
 * codes, reports each found product to native onAddProduct and queues any purchases already owned.
 * Queued purchases are consumed only after both the inventory query has finished and
 * checkPendingPurchases has been called, in either order, with pendingMutex guarding the two
 * flags. Every successful purchase, new or pending, is consumed before its result reaches native
 * onPurchaseComplete on the UI thread, and destroy undoes the registration and disposes the
 * helper.
 */
package com.ralroren.zufflin.GooglePlay.IAP;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralroren.zufflin.GooglePlay.IAP.util.IabHelper;
import com.ralroren.zufflin.GooglePlay.IAP.util.IabResult;
import com.ralroren.zufflin.GooglePlay.IAP.util.Inventory;
import com.ralroren.zufflin.GooglePlay.IAP.util.Purchase;
import com.ralroren.zufflin.GooglePlay.IAP.util.SkuDetails;
import com.ralroren.zufflin.ZufflinActivity;
import com.ralroren.zufflin.ZufflinActivityListener;

import java.util.ArrayList;
import java.util.Vector;

public class PurchaseSystemGooglePlay implements ZufflinActivityListener
{
	 /**
	  * Set by the constructor and cleared by destroy, so it refers to the most recently built
	  * instance.
	  */
	 public static PurchaseSystemGooglePlay singleton = null;
	 
	 private IabHelper			mHelper = null;
	 /**
	  * Becomes true only after a successful inventory query; a setup or query failure leaves it
	  * false.
	  */
	 private boolean            bCanMakePayements = false;
	 private Vector<String>		apiCodes = null;
	 /**
	  * Purchases already owned when the inventory was read, held until checkPendingPurchases
	  * allows them to be consumed.
	  */
	 private Vector<Purchase>   pendingPurchaes = new Vector<Purchase>();
	 /**
	  * bDoPendingProcessing is set by checkPendingPurchases and bGotPending by the inventory
	  * callback; whichever side sets its flag second runs processPendingPurchases.
	  */
	 private boolean  			bDoPendingProcessing = false;
	 private boolean   			bGotPending = false;
	 
	 private Object				pendingMutex = new Object();
	 
	 public PurchaseSystemGooglePlay(String publisherKey, Vector<String> aApiCodes)
	 {
		singleton = this;
		
		apiCodes = aApiCodes;
		
		// Registered so that onActivityResult can forward the purchase flow's result to the
		// helper.
		ZufflinActivity.getActivity().addActivityListener(this);
		
		mHelper = new IabHelper(ZufflinActivity.getActivity(), publisherKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				if (!result.isSuccess()) 
				{
					Log.d("ZUFFLIN", "Problem setting up Google Play In-app Billing: " + result);
				}
				else
				{
					// The code list is copied from apiCodes; true asks for product details as well
					// as owned purchases, which the listener needs for titles and prices.
					mHelper.queryInventoryAsync(true, new ArrayList<String>(apiCodes), availableInventoryFinishedListener);
				}
			}
		});
	 }
	 
	 public void destroy()
	 {
		 ZufflinActivity.getActivity().removeActivityListener(this);
		 if(mHelper!=null)
		 {
			 mHelper.dispose();
			 mHelper = null;
		 }
		 singleton = null;
	 }
	 
	 IabHelper.QueryInventoryFinishedListener availableInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() 
	 {
		 public void onQueryInventoryFinished(IabResult result, Inventory inv) 
		 {
		     if (result.isSuccess()) 
		     {
		    	 bCanMakePayements = true;
		    	 for(String sku : apiCodes)
		    	 {
		    		 SkuDetails details = inv.getSkuDetails(sku);
		    		 // Codes the store returns no details for are skipped, so native code only
		    		 // hears about products it can offer.
		    		 if(details!=null) onAddProduct(sku, details.getTitle(), details.getDescription(), details.getPrice());
		    	 }
		    	 // Any pending payments???
		    	 for(Purchase p : inv.getAllPurchases())
		    	 {
		    		 pendingPurchaes.add(p);
		    	 }
		    	 synchronized(pendingMutex)
		    	 {	 
			    	 bGotPending = true;
			    	 
			    	 // Consumes right away only if checkPendingPurchases has already run;
			    	 // otherwise the queue waits for that call.
			    	 if(bDoPendingProcessing) processPendingPurchases();
		    	 }
		     } 
		     else 
		    	 Log.d("ZUFFLIN", "Query Inventory failed: " + result);
		 }
	 };
	 
	 private void processPendingPurchases()
	 {
		 for(Purchase p : pendingPurchaes)
		 {
			 mHelper.consumeAsync(p, consumeFinishedListener);
		 }
		 // Cleared after dispatch so that a later call cannot consume the same purchase twice;
		 // results arrive through consumeFinishedListener.
		 pendingPurchaes.clear();
	 }
	 
	 public void checkPendingPurchases()
	 {
		 synchronized(pendingMutex)
         {	 
			 bDoPendingProcessing = true;
			 
	    	 if(bGotPending) processPendingPurchases();
	     }
	 }
	 
	 public void purchase(final String apiCode)
	 {
		 // The buy has completed
         IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
         {
              @Override
              public void onIabPurchaseFinished(IabResult result, Purchase purchase)
              {
                  if (result.isSuccess()) 
                  {
                	  // A successful buy is consumed before it is reported, so the product can be
                	  // bought again; the report comes from consumeFinishedListener.
                	  mHelper.consumeAsync(purchase, consumeFinishedListener);
                  }
                  else
                  {
                	  // Failures skip consumption and report false for the requested code.
                	  execOnPurchaseComplete(apiCode, result.isSuccess());
                  }
              }
         };
         
         int requestCode = 0;
         String extraData = "";
		 
         mHelper.launchPurchaseFlow(ZufflinActivity.getActivity(), apiCode, requestCode, mPurchaseFinishedListener, extraData);
	 }
	 
	 public boolean canMakePayments()
	 {
		 return bCanMakePayements;
	 }
	 
	 IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	 {
		 public void onConsumeFinished(Purchase purchase, IabResult result) 
		 {
			 // Success here means the consume succeeded, and the code reported is the purchase's
			 // SKU.
			 execOnPurchaseComplete(purchase.getSku(), result.isSuccess());
		 }
	 };  
	   
	 private void execOnPurchaseComplete(final String apiCode, final boolean bSuccessful)
	 {
		 // Posting the call means native code always receives purchase results on the UI thread,
		 // whichever thread the billing callback used.
		 ZufflinActivity.getActivity().runOnUiThread(new Runnable() 
		 {
	          	public void run() 
	          	{
	          		onPurchaseComplete(apiCode, bSuccessful);
                }
         });
	 }
	 
	 public void onActivityResult(int requestCode, int resultCode, Intent data)
     {
		 // Every activity result is handed to the helper, which completes a pending purchase flow
		 // and calls its listener.
		 mHelper.handleActivityResult(requestCode, resultCode, data);
     }

	 // STUB
	 public void onStart()
     {
     }

     public void onResume()
     {
     }

     public void onPause()
     {
     }

     public void onStop()
     {
     }

     public void onSaveInstanceState(Bundle outState)
     {
     }
	 
	public void onDestroy()
    {
			
    }	
	
	/**
	 * Native methods 
	 */
	protected native void onAddProduct(String apiCode, String title, String description, String price);
    protected native void onPurchaseComplete(String apiCode, boolean bSuccessfull);
}
