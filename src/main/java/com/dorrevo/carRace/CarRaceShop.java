/*
 * Wraps Google Play in-app billing for the game in a lazily created singleton. ActivityDelegate
 * calls init and onCreateActivity, which builds an IabHelper and queries the inventory once setup
 * succeeds. Unity asks for purchases and prices by numeric product id, which is an index into
 * prodIds, and gets results back through UnitySendMessage to NativeMessageReceiver. Each
 * successful purchase, and each owned item a query finds, is consumed, and only a successful
 * consume grants content.
 */
package com.dorrevo.carRace;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorrevo.billing.IabHelper;
import com.dorrevo.billing.IabResult;
import com.dorrevo.billing.Inventory;
import com.dorrevo.billing.Purchase;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CarRaceShop 
{
	public static final String vlowGold = "carracefree.handofdiamonds";
	public static final String lowGold = "carracefree.pileofdiamonds";
	public static final String mlowGold = "carracefree.bagofdiamonds";
	public static final String mhiGold = "carracefree.caseofdiamonds";
	public static final String hiGold = "carracefree.trunkofdiamonds";
	public static final String vhiGold = "carracefree.mineofdiamonds";
	public static final String supNitrous = "carracefree.supernitrous";
	public static final String hiMecanic = "carracefree.highmechanic";
	public static final String fullMecanic = "carracefree.fullmechanic";
	public static final String vlowCash = "carracefree.bagofcash";
	public static final String lowCash = "carracefree.stashofcash";
	public static final String mlowCash = "carracefree.stockpileofcash";
	public static final String mhiCash = "carracefree.caseofcash";
	public static final String hiCash = "carracefree.banktruckofcash";
	public static final String vhiCash = "carracefree.vaultofcash";
	/**
	 * The index in this array is the product id shared with Unity: 0-5 are cash packs, 6-11
	 * diamond packs, and 12-14 nitrous and mechanic items. Reordering it changes what each id
	 * buys.
	 */
	public static final String[] prodIds = {vlowCash, lowCash, mlowCash, mhiCash, hiCash, vhiCash, 
								  		    vlowGold, lowGold, mlowGold, mhiGold, hiGold, vhiGold, 
								  		    supNitrous, hiMecanic, fullMecanic};
	
	private static final String TAG = "CarRaceShop";
	private static CarRaceShop instance = null;
	/**
	 * Held weakly so the shop does not keep a destroyed activity alive. Once the activity is
	 * collected, buy and inventory requests are dropped without notice.
	 */
	private WeakReference<Activity> activityRef;
	private IabHelper mHelper;
	/**
	 * The last inventory from a successful query; it stays null until one completes.
	 */
	private Inventory currentInventory;
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Request code for the purchase activity. Its result returns through onActivityResult.
	 */
	private final static int RC_REQUEST = 10001;
	/**
	 * The SKU list for inventory queries, built once from prodIds on first use.
	 */
	private ArrayList<String> productsSkus = null;
	
	private CarRaceShop()
	{
	}
	
	public static void init()
	{
		// Repeated calls keep the existing instance.
		if(instance == null)
		{
			instance = new CarRaceShop();
		}
	}
	
	public static CarRaceShop getInstance()
	{
		if(instance == null)
			throw new IllegalStateException("Call init() first!");
		return instance;
	}
	
	public void onCreateActivity(Activity activity)
	{
		
		activityRef = new WeakReference<Activity>(activity);
		Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously. The first inventory query starts only from this callback, and
        // only if setup succeeded.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                Log.d(TAG, "Setup successful. Querying inventory.");
                requestInventoryUpdate();
            }
        });
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Passes the result to the helper so it can finish a purchase flow started with
        // RC_REQUEST. The helper returns true when it handled the result.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) 
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

	public void onDestroyActivity()
	{
        // Releases the helper, and mHelper stays null until the next onCreateActivity.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
	}

	/**
	 * Starts the Play purchase for prodIds[id] on the UI thread. For example, id 6 buys
	 * carracefree.handofdiamonds. An id outside 0-14 throws inside the posted Runnable.
	 */
	public void requestBuy(final int id) 
	{
		final Activity activity = activityRef.get();
		if(activity != null)
		{
	        activity.runOnUiThread(new Runnable() 
	        {
				@Override
				public void run() 
				{
		            mHelper.launchPurchaseFlow(activity, prodIds[id], RC_REQUEST, new InternalPurchaseFinishedListener());
				}
			});
		}
	}
	
	public Inventory getProductsList()
	{
		// The query is asynchronous, so the returned value is the inventory from the last
		// completed query, or null if none has completed.
		requestInventoryUpdate();
		return currentInventory;
	}
	
	public void requestInventoryUpdate()
	{
		if(productsSkus == null){
			productsSkus = new ArrayList<String>();
			for(int i = 0; i < prodIds.length; ++i)
				productsSkus.add(prodIds[i]);
		}
		final Activity activity = activityRef.get();
		if(activity != null)
		{
	        activity.runOnUiThread(new Runnable() 
	        {
				@Override
				public void run() 
				{
					mHelper.queryInventoryAsync(	true, 
													productsSkus,
													new InternalQueryInventoryFinishedListener());
				}
			});
		}
	}
	
	/**
	 * A failed purchase sends OnBuyingCancel to Unity. A successful one is consumed first, and
	 * content is granted only from the consume callback.
	 */
	private class InternalPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener 
	{
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

	        if (result.isFailure()) {
	            Log.e(TAG, "Error purchasing: " + result);
	    		UnityPlayer.UnitySendMessage("NativeMessageReceiver", "OnBuyingCancel", "");
	            return;
	        }

	        Log.d(TAG, "Purchase successful.");
	        mHelper.consumeAsync(purchase, new InternalConsumeFinishedListener());
	    }
	}
	
	private class InternalQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
	        Log.d(TAG, "Query inventory finished.");
	        
	        if (result.isFailure()) {
	            Log.e(TAG, "Failed to query inventory: " + result);
	        	return;
	        }
	        else Log.d(TAG, "Query inventory was successful.");
	        	
			String concat = "";
			CarRaceShop.this.currentInventory = inventory;
			// Each owned product is consumed, so its content reaches Unity through the consume
			// listener.
			for(int i = 0; i < prodIds.length; i++)
			{
				if(inventory.hasPurchase(prodIds[i]))
					mHelper.consumeAsync(inventory.getPurchase(prodIds[i]), new InternalConsumeFinishedListener());
				// Prices are joined in prodIds order, each followed by '|', for example
				// "$0.99|$1.99|". A product without details adds nothing and is only logged.
				if(inventory.hasDetails(prodIds[i]))
					concat = concat + inventory.getSkuDetails(prodIds[i]).getPrice() + "|";
				else Log.d(TAG,"error: price of "+prodIds[i]+" not available");
			}
			Log.d(TAG,"Get Prices:"+concat);
			UnityPlayer.UnitySendMessage("NativeMessageReceiver", "OnGetProductPrices", concat);
		}

		
	}
	
	private class InternalConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener
	{
	    public void onConsumeFinished(Purchase purchase, IabResult result) 
	    {
	        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	        if (result.isSuccess()) 
	        {
	        	int id = -1;
	        	// The id == -1 condition ends the search at the first matching SKU. The index sent
	        	// to Unity is the same id that requestBuy takes.
	        	for(int i=0; i< prodIds.length && (id==-1); ++i)                                                              
	        	{
	        		if(prodIds[i].equals(purchase.getSku()))
	        		{
	        			id = i;
	        		}
	        	}
	        	// A consumed SKU that is not in prodIds is reported as a cancel.
	        	if(id!=-1)
	        		UnityPlayer.UnitySendMessage("NativeMessageReceiver", "OnProvideContent", String.valueOf(id));
				else
					UnityPlayer.UnitySendMessage("NativeMessageReceiver", "OnBuyingCancel", "");
	        }
	        else
	        {
	    		UnityPlayer.UnitySendMessage("NativeMessageReceiver", "OnBuyingCancel", "");
	            Log.e(TAG, "Error while consuming: " + result);
	        }
	    }
	}
}
