/*
 * Wraps Play's in-app billing service behind a required call order. startSetup binds the service
 * and reports through its listener once isBillingSupported answers. Only after that can
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync work, since each uses the bound service
 * field directly and calls its listener before returning. A purchase finishes in two steps:
 * launchPurchaseFlow stores the request code and listener, and the host activity must pass its
 * onActivityResult arguments to handleActivityResult, which matches and reports them. Every
 * outcome goes through result(), which logs it when debug logging is on.
 */
package com.dorrevo.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play In-app Billing (version 3) for managed items: binds Play's billing service, lists owned
 * purchases and products' details, buys and consumes. A purchase counts only when its signature
 * verifies against the app's public key. Listeners are called on the caller's thread, the main one.
 */
public class IabHelper {
	/**
	 * These are the codes this class produces or compares against; any other code from the service
	 * is passed through unchanged into IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final String publicKey;
	private boolean debugLog;
	/**
	 * Null until onServiceConnected, and null again after a disconnect or dispose; a call made
	 * while it is null throws NullPointerException inside that call's try block and is reported as
	 * BILLING_RESPONSE_RESULT_ERROR.
	 */
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * Together with purchaseListener, this describes the one pending purchase;
	 * handleActivityResult acts only when both match.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept so that the binding and later calls do not hold on to
		// the Activity passed in.
		context = ctx.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// A RemoteException or any other failure here is reported as code 6 rather
					// than propagating out of the connection callback.
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				listener.onIabSetupFinished(result(response, "Checking for in-app billing 3 support"));
			}

			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// setPackage makes the intent explicit, which bindService requires on newer Android
		// versions.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When the bind is refused, the listener gets code 3 before startSetup returns, and
		// onServiceConnected never runs.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
	}

	/**
	 * Details are fetched only if the owned-items query succeeded and they were requested. The
	 * listener always receives inv, which may be partly filled when a later step fails; any
	 * exception, for example null lists or bad JSON, becomes code 6.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		IabResult result;
		try {
			result = queryPurchases(inv);
			if (result.isSuccess() && querySkuDetails) result = querySkuDetails(inv, skus);
		} catch (Exception e) {
			result = result(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
		}
		listener.onQueryInventoryFinished(result, inv);
	}

	private IabResult queryPurchases(Inventory inv) throws Exception {
		String continuationToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			int response = responseCode(owned);
			// A failing page ends the whole query, but purchases added from earlier pages stay in
			// inv.
			if (response != BILLING_RESPONSE_RESULT_OK) return result(response, "Querying owned items");
			List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < data.size(); i++) {
				// One signature that does not verify fails the whole query with code 6, even if
				// the other items are valid.
				if (!verify(data.get(i), signatures.get(i)))
					return result(BILLING_RESPONSE_RESULT_ERROR, "Signature verification failed for an owned item");
				Purchase purchase = new Purchase(data.get(i));
				// Purchases are keyed by SKU, so a later entry for the same SKU replaces the
				// earlier one.
				inv.purchases.put(purchase.getSku(), purchase);
			}
			// An absent token ends the loop, so a single-page answer makes exactly one call.
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null);
		return result(BILLING_RESPONSE_RESULT_OK, "Owned items listed");
	}

	private IabResult querySkuDetails(Inventory inv, List<String> skus) throws Exception {
		Bundle query = new Bundle();
		// The list is copied because putStringArrayList needs an ArrayList; a null skus throws
		// here, and the caller turns that into code 6.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = responseCode(answer);
		if (response != BILLING_RESPONSE_RESULT_OK) return result(response, "Querying SKU details");
		// A SKU the response leaves out gets no entry, so hasDetails returns false for it.
		for (String json : answer.getStringArrayList("DETAILS_LIST")) {
			SkuDetails details = new SkuDetails(json);
			inv.details.put(details.sku, details);
		}
		return result(BILLING_RESPONSE_RESULT_OK, "SKU details listed");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = responseCode(buy);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(result(response, "Unable to buy item " + sku), null);
				return;
			}
			// These are stored only once the buy intent is OK, so handleActivityResult sees
			// nothing pending after a refused request.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Clearing the listener here means a later activity result is not delivered to a
			// listener that has already been told of the failure.
			purchaseListener = null;
			listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_ERROR, "Failed to launch purchase flow: " + e), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the caller handle unrelated request codes; it also covers a second
		// delivery, because the listener is cleared after the first.
		if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before it is called, so each purchase is reported at most once.
		purchaseListener = null;
		// A missing RESPONSE_CODE extra counts as OK (see responseCode).
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : responseCode(data.getExtras());
		if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
			listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled"), null);
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// For example, RESULT_OK with response 6 reports 6, while a non-cancel resultCode
			// other than OK together with response 0 reports 6, so a failed purchase never carries
			// the OK code.
			listener.onIabPurchaseFinished(result(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, "Problem purchasing item"), null);
		} else {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			Purchase purchase = null;
			try {
				// verify returns false instead of throwing, and a JSON error is caught and logged;
				// either way purchase stays null and the result is an error.
				if (verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) purchase = new Purchase(json);
			} catch (Exception e) {
				log("Bad purchase data: " + e);
			}
			if (purchase == null)
				listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_ERROR, "Signature verification failed"), null);
			else
				listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		int response;
		try {
			// The listener receives the same Purchase it was given, whatever code comes back.
			response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
		} catch (Exception e) {
			response = BILLING_RESPONSE_RESULT_ERROR;
		}
		listener.onConsumeFinished(purchase, result(response, "Consuming " + purchase.getSku()));
	}

	public void dispose() {
		// connection is set only by startSetup, and it is nulled below, so a second dispose does
		// not unbind again.
		if (connection != null) context.unbindService(connection);
		connection = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * The key is decoded again on every call. A malformed key, a null or undecodable signature, or
	 * a mismatch all return false.
	 */
	private boolean verify(String signedData, String signature) {
		try {
			X509EncodedKeySpec key = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(key));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log("Signature not verified: " + e);
			return false;
		}
	}

	/**
	 * A missing code is treated as OK (0); Number is used so that both an Integer and a Long value
	 * are read.
	 */
	private static int responseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}

	private IabResult result(int response, String message) {
		IabResult result = new IabResult(response, message);
		log(result.toString());
		return result;
	}

	private void log(String message) {
		if (debugLog) Log.d(TAG, message);
	}
}
