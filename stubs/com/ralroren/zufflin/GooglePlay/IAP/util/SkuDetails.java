// Stand-in for Google Play's details of a product (see IabHelper).
package com.ralroren.zufflin.GooglePlay.IAP.util;

public class SkuDetails
{
	private String	mTitle;
	private String	mDescription;
	private String	mPrice;
	
	/**
	 * Takes its fields directly; Google Play's version parses them from JSON.
	 */
	public SkuDetails(String aTitle, String aDescription, String aPrice)
	{
		mTitle = aTitle;
		mDescription = aDescription;
		mPrice = aPrice;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	public String getPrice()
	{
		return mPrice;
	}
}
