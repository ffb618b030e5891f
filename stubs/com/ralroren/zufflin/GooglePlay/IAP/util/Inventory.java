// Stand-in for Google Play's billing inventory (see IabHelper).
package com.ralroren.zufflin.GooglePlay.IAP.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Inventory
{
	HashMap<String, SkuDetails>	skuDetails = new HashMap<String, SkuDetails>();
	ArrayList<Purchase>			purchases = new ArrayList<Purchase>();
	
	public SkuDetails getSkuDetails(String aSku)
	{
		return skuDetails.get(aSku);
	}
	
	public List<Purchase> getAllPurchases()
	{
		// Gives the stored list itself, where Google Play's helper returns a new copy.
		return purchases;
	}
}
