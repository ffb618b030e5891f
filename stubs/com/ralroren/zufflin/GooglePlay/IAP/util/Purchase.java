// Stand-in for Google Play's record of a purchase (see IabHelper).
package com.ralroren.zufflin.GooglePlay.IAP.util;

public class Purchase
{
	private String	mSku;
	
	/**
	 * Holds only a SKU; Google Play's record is parsed from purchase JSON.
	 */
	public Purchase(String aSku)
	{
		mSku = aSku;
	}
	
	public String getSku()
	{
		return mSku;
	}
}
