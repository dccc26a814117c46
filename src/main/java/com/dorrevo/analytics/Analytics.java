/*
 * Routes the app's analytics calls to the backend chosen by AnalyticsConfig, read once into TYPE
 * when the class loads. Only the FLURRY branches do any work. The TOPAZ branches are empty, so
 * with that type every call does nothing. startSession sets Flurry's log output and HTTPS use
 * before it opens the session, and endSession closes it with the same context.
 */
package com.dorrevo.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dorrevo.analytics.AnalyticsConfig.AnalyticsType;

import java.util.Map;

public class Analytics {
	
	final private static AnalyticsType TYPE = AnalyticsConfig.getType();
	
	public static void startSession(Context ctx) {
		if(TYPE == AnalyticsType.FLURRY) {
			// Flurry's own log output follows the debug flag from AnalyticsConfig.
			if(AnalyticsConfig.isDebug()) {
				FlurryAgent.setLogEnabled(true);
			} else {
				FlurryAgent.setLogEnabled(false);
			}
			FlurryAgent.setUseHttps(true);
			FlurryAgent.onStartSession(ctx, AnalyticsConfig.getId());
		} else if(TYPE == AnalyticsType.TOPAZ) {
		}
	}
	
	public static void endSession(Context ctx) {
		if(TYPE == AnalyticsType.FLURRY) {
			FlurryAgent.onEndSession(ctx);
		} else if(TYPE == AnalyticsType.TOPAZ) {
		}
	}
	
	public static void log(String name) {
		if(TYPE == AnalyticsType.FLURRY) {
			FlurryAgent.logEvent(name);
		} else if(TYPE == AnalyticsType.TOPAZ) {
		}
	}
	
	public static void log(String name, Map<String,String> pairs) {
		if(TYPE == AnalyticsType.FLURRY) {
			System.out.println("logEvent");
			FlurryAgent.logEvent(name, pairs);
		} else if(TYPE == AnalyticsType.TOPAZ) {
		}
	}
	
	public static void logError(String id, String where, String desc) {
		if(TYPE == AnalyticsType.FLURRY) {
			// desc is passed as the second argument to onError and where as the third, the reverse
			// of this method's parameter order.
			FlurryAgent.onError(id, desc, where);
		} else if(TYPE == AnalyticsType.TOPAZ) {
		}
	}
}
