/*
 * Tests PurchaseSystemGooglePlay against IabHelper, whose static storeProducts and storePurchases
 * stock the store. The helper answers inventory queries by posting to the main looper, so a test
 * idles that looper (storeAnswers) to let the reply run. What reached the engine is read, in
 * order, from the ZUFFLIN log through ZufflinActivityTest.logged.
 */
package com.ralroren.zufflin.GooglePlay.IAP;

import static com.ralroren.zufflin.ZufflinActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralroren.zufflin.GooglePlay.IAP.util.IabHelper;
import com.ralroren.zufflin.GooglePlay.IAP.util.Purchase;
import com.ralroren.zufflin.GooglePlay.IAP.util.SkuDetails;
import com.ralroren.zufflin.ZufflinActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseSystemGooglePlayTest
{
	private ZufflinActivity	activity;
	
	@Before
	public void start()
	{
		// The stock is static and outlives a test, so it is emptied before each one.
		IabHelper.storeProducts.clear();
		IabHelper.storePurchases.clear();
		activity = Robolectric.buildActivity(ZufflinActivity.class).setup().get();
	}
	
	private static PurchaseSystemGooglePlay makeStore(String... aCodes)
	{
		return new PurchaseSystemGooglePlay("publisher key", new Vector<String>(Arrays.asList(aCodes)));
	}
	
	private static void storeAnswers()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void productsTheStoreSellsReachTheEngine()
	{
		IabHelper.storeProducts.put("gold", new SkuDetails("Gold", "A bag of gold", "0.99"));
		PurchaseSystemGooglePlay store = makeStore("gold", "silver");
		// False until the posted inventory reply has run; the reply carries details for gold only,
		// since silver is not stocked, hence the single onAddProduct line.
		assertFalse(store.canMakePayments());
		storeAnswers();
		assertTrue(store.canMakePayments());
		assertEquals(Arrays.asList("onAddProduct(gold, Gold, A bag of gold, 0.99)"), logged());
	}
	
	@Test
	public void heldPurchasesAreConsumedOnceChecked()
	{
		IabHelper.storePurchases.add(new Purchase("gold"));
		// Checked before the inventory has arrived, so nothing is logged until the looper idles
		// and the held gold purchase is consumed.
		makeStore("gold").checkPendingPurchases();
		assertEquals(Collections.emptyList(), logged());
		storeAnswers();
		assertEquals(Arrays.asList("onPurchaseComplete(gold, true)"), logged());
		
		IabHelper.storePurchases.add(new Purchase("silver"));
		PurchaseSystemGooglePlay store = makeStore("silver");
		storeAnswers();
		// The one line is gold's from before: the inventory has arrived, but silver is not
		// consumed until checkPendingPurchases is called.
		assertEquals(1, logged().size());
		store.checkPendingPurchases();
		// This time the consume is reported at once, because the inventory is already known and
		// consumeAsync answers before returning.
		assertEquals("onPurchaseComplete(silver, true)", logged().get(1));
		assertTrue(IabHelper.storePurchases.isEmpty());
	}
	
	@Test
	public void purchaseIsUnpaidAndReportedOnTheUiThread() throws Exception
	{
		PurchaseSystemGooglePlay store = makeStore("gold");
		storeAnswers();
		// Called off the UI thread: nothing is logged until the main looper idles, and the result
		// is false because launchPurchaseFlow always fails.
		Thread game = new Thread(() -> store.purchase("gold"));
		game.start();
		game.join();
		assertEquals(Collections.emptyList(), logged());
		storeAnswers();
		assertEquals(Arrays.asList("onPurchaseComplete(gold, false)"), logged());
	}
	
	@Test
	public void destroyedStoreLeavesTheActivity()
	{
		makeStore("gold").destroy();
		Intent request = new Intent(Intent.ACTION_VIEW);
		activity.startActivityForResult(request, 1);
		// The result arrives after the store's destroy, and the test expects it to be delivered
		// without throwing.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
	}
}
