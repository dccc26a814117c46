/*
 * Supplies fixed analytics settings: Flurry as the backend, its API key string, and debug on.
 */
package com.dorrevo.analytics;

public class AnalyticsConfig {
	
	static AnalyticsType getType() {
		return AnalyticsType.FLURRY;
	}
	
	static String getId() {
		return "YOUR_FLURRY_API_KEY";
	}
	
	static boolean isDebug() {
		return true;
	}
	
	public enum AnalyticsType {
		FLURRY,
		TOPAZ
	}

}
