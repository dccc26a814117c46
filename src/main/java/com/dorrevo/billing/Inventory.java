/*
 * IabHelper's queries fill both package-private maps, keyed by SKU, and the getters return null
 * for an absent SKU.
 */
package com.dorrevo.billing;

import java.util.HashMap;
import java.util.Map;

/** The owned purchases and the products' details, by SKU. */
public class Inventory {
	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}
}
