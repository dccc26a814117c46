/*
 * A static bridge that Unity calls for analytics, local notifications, billing, store rating and
 * test automation, and which relays automation commands back to Unity. It relies on mainContext,
 * mainActivity and feedBackView, which ActivityDelegate.onCreate sets. Calls that use them earlier
 * throw NullPointerException.
 */
package com.dorrevo.carRace;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorrevo.analytics.Analytics;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnityInterface 
{
	public static Context mainContext;
	public static Activity mainActivity;
	public static View feedBackView;
	/**
	 * Screenshot names are numbered from 1, and each takeScreenshot call adds one.
	 */
	private static int screenshotCount = 1;
	/**
	 * stringPairs alternates keys and values, so {"where","shop"} logs one pair. An empty or
	 * odd-length array, or a null entry that ConcurrentHashMap rejects, throws. The exception is
	 * only printed, and no event is logged.
	 */
	public static void sendAnalyticsEvent(String event, String[] stringPairs)
	{
		try
		{
			System.out.println("sendAnalyticsEvent: " + event + "-" + stringPairs[0]);
			Map<String, String> pairs =  new ConcurrentHashMap<String, String>();
			for(int i=0; i<stringPairs.length; i=i+2)
			{
				pairs.put(stringPairs[i], stringPairs[i+1]);
			}
			Analytics.log(event, pairs);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void scheduleLocalNotification(String message, int secToRefire)
	{
		System.out.println("Schedule notif: " + message + " at: " + secToRefire );
		Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, secToRefire);
        Intent intent = new Intent(mainContext, AlarmReceiver.class);
        intent.putExtra("alarm_message", message);
        // request code derived from the first seven characters of the message
        char[] charList = message.toCharArray();
        // The message needs at least seven characters. The weighted sum taken mod 256 gives a code
        // from 0 to 255; for example, "AAAAAAA" gives 65*127 = 8255, which is code 63. Messages
        // with the same code share one PendingIntent, so FLAG_UPDATE_CURRENT replaces the earlier
        // message and set replaces its alarm.
        int code = (charList[0]+charList[1]*2+charList[2]*4+charList[3]*8+charList[4]*16+charList[5]*32+charList[6]*64)%256;
        System.out.println("Notif code: "+code);
        PendingIntent sender = PendingIntent.getBroadcast(mainContext, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)(mainContext.getSystemService(Context.ALARM_SERVICE));
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	/**
	 * Behaves exactly like scheduleLocalNotification, including the delay.
	 */
	public static void scheduleLocalNotificationImediate(String message, int secToRefire)
	{
		scheduleLocalNotification(message, secToRefire);
	}
	
	/**
	 * id is ignored. The whole inventory is refreshed, and prices reach Unity through
	 * OnGetProductPrices.
	 */
	public static void requestProductData(int id) 
	{
		CarRaceShop.getInstance().requestInventoryUpdate();
	}
	
	public static void purchaseContent(int id)
	{
		CarRaceShop.getInstance().requestBuy(id);
	}
	
	/**
	 * The argument is ignored, and the store page opens directly.
	 */
	public static void showPopupRating(int not)
	{
		openMarketPage();
	}
	
	private static void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + mainActivity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // A failure to start the store activity is swallowed, so nothing happens if no app handles
        // market URIs.
        try {
        	mainActivity.startActivity(goToMarket);
        } catch (Exception e) {

        }
	}
	
	public static void sendButtonPress(String buttonName)
	{
		UnityPlayer.UnitySendMessage("NativeMessageReceiver", "sendButtonPress", buttonName);
	}
	
	public static void waitFor(String viewName)
	{
		UnityPlayer.UnitySendMessage("NativeMessageReceiver", "waitFor", viewName);
	}
	
	public static void onAutomationOK(int code)
	{
		System.out.println("OnAutomationOK: " + code);
		feedBackView.setTag(code);
	}
	
	public static void takeScreenshot()
	{
		System.out.println("takescreenhost");
		String shotName = "com.fungames.carracefree.test.CarRaceProxyActivityTest.testRecorded_scr_" + screenshotCount + ".png";
		UnityPlayer.UnitySendMessage("NativeMessageReceiver", "takeScreenshot", shotName);
		screenshotCount++;
	}
}
