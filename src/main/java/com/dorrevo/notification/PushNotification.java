/*
 * Posts a status-bar notification that opens the app's launcher activity when tapped, and turns
 * the screen on while it appears; clearNotifications removes what the app has posted.
 * showNewNotification blocks its calling thread for about five seconds.
 */
package com.dorrevo.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fungames.carracefree.CarRaceProxyActivity;
import com.fungames.carracefree.R;

public class PushNotification {	
	@SuppressWarnings("deprecation")
	public static void showNewNotification(Context context, String message) {
		Context applicationContext = context.getApplicationContext();

		Notification notification = new Notification(R.drawable.app_icon, message, System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent notifyIntent = new Intent(applicationContext, CarRaceProxyActivity.class);
		notifyIntent.setAction(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 0, notifyIntent, 0);  
        
		notification.setLatestEventInfo(applicationContext, "Car Race", message, pendingIntent);
		
		// A random id from 0 to 9,999,999 makes each call add a new notification instead of
		// replacing the last one, unless two ids collide.
		int notificationId = (int) (Math.random() * 10000000);

		// LIGHT UP
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP switches the screen on at once rather than only keeping it on.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, PushNotification.class.getName());
		wl.acquire();

		// NOTIFY
		NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	
		// WAIT
		try {
			// Keeps the screen lit for five seconds; if interrupted, the lock is still released
			// below.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
		wl.release();
		
	}

	public static void clearNotifications(Context context) {
		Context applicationContext = context.getApplicationContext();

		// CLEAR NOTIFICATIONS
		NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes the random-id notifications from showNewNotification.
		notificationManager.cancelAll();
	}
}
