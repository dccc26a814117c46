/*
 * Stand-in for Flurry's analytics SDK, with the members the project calls: it keeps the session's key
 * and, while logging is enabled, writes the session's start and end, each event with its parameters
 * and each error to android.util.Log (tag "FlurryAgent"). Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static boolean logEnabled;
	private static boolean useHttps;
	private static String apiKey;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setUseHttps(boolean https) {
		useHttps = https;
	}

	public static void onStartSession(Context context, String key) {
		apiKey = key;
		log("session started, key " + key + (useHttps ? ", https" : ""));
	}

	public static void onEndSession(Context context) {
		log("session ended, key " + apiKey);
		apiKey = null;
	}

	public static void logEvent(String name) {
		log("event " + name);
	}

	public static void logEvent(String name, Map<String, String> parameters) {
		log("event " + name + " " + parameters);
	}

	public static void onError(String errorId, String message, String errorClass) {
		log("error " + errorId + ": " + message + " (" + errorClass + ")");
	}

	private static void log(String text) {
		if (logEnabled) Log.i("FlurryAgent", text);
	}
}
