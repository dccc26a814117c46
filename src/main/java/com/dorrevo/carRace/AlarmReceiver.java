/*
 * Turns a fired alarm into a visible notification, using the "alarm_message" extra that
 * UnityInterface.scheduleLocalNotification stores.
 */
package com.dorrevo.carRace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrevo.notification.PushNotification;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
    	System.out.println("Alarm Received");
    	// Any failure is reported as an "Error" analytics event, keyed "onAlarmReceive", holding
    	// the class name and stack trace. An Error is then rethrown. An Exception, such as the one
    	// from a missing extras bundle, is swallowed.
    	try {
    		String msg = intent.getExtras().getString("alarm_message");
	    	PushNotification.showNewNotification(ctx, msg);
	    	System.out.println("Show notif: " + msg);
    	} catch(Error error) {
    		UnityInterface.sendAnalyticsEvent("Error", new String[] {"onAlarmReceive", error.getClass().getName()+"-"+Log.getStackTraceString(error)});
    		throw error;
    	} catch(Exception e) {
    		UnityInterface.sendAnalyticsEvent("Error", new String[] {"onAlarmReceive", e.getClass().getName()+"-"+Log.getStackTraceString(e)});
    	}
    }
}
