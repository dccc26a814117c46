package com.dorrevo.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play reports it: its JSON data and that data's signature. */
public class Purchase {
	final String token;
	private final String sku;
	private final String json;

	Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.sku = o.getString("productId");
		this.token = o.optString("purchaseToken");
		this.json = json;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + json;
	}
}
