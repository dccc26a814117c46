package com.dorrevo.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as Google Play lists them. */
public class SkuDetails {
	final String sku;
	private final String price;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.sku = o.getString("productId");
		this.price = o.getString("price");
	}

	public String getPrice() {
		return price;
	}
}
