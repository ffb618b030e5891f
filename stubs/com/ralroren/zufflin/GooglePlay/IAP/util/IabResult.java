// Stand-in for Google Play's billing result (see IabHelper).
package com.ralroren.zufflin.GooglePlay.IAP.util;

public class IabResult
{
	private int		mResponse;
	private String	mMessage;
	
	public IabResult(int aResponse, String aMessage)
	{
		mResponse = aResponse;
		mMessage = aMessage;
	}
	
	public boolean isSuccess()
	{
		return mResponse == 0;
	}
	
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
