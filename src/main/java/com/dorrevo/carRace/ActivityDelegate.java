/*
 * Hooks the Unity activity's lifecycle into native services. onCreate wraps the Unity view in a
 * RelativeLayout with four plain overlay views, whose IDs and click listeners drive UI automation.
 * It then hands the activity and context to UnityInterface, starts analytics, clears notifications
 * and creates the billing shop. The other callbacks forward to those services, so onCreate must
 * run first.
 */
package com.dorrevo.carRace;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorrevo.analytics.Analytics;
import com.dorrevo.notification.PushNotification;
import com.unity3d.player.UnityPlayer;

public class ActivityDelegate {
	
	public static void onCreate(Activity activity, 
								UnityPlayer unityPlayer) {
		
		//criando o layout//////////////////////////////////////////////////////
		ViewGroup layout = new RelativeLayout(activity);
		
		View unityView = unityPlayer.getView();
		
		System.out.println("Creating view native");
		layout.addView(unityView);
		
		View testClickView = new View(activity);
		testClickView.setId(100);
		testClickView.setOnClickListener(new TestClickListener());
		layout.addView(testClickView);
		
		View waitView = new View(activity);
		waitView.setId(103);
		waitView.setOnClickListener(new WaitViewListener());
		layout.addView(waitView);
		
		View feedbackView = new View(activity);
		feedbackView.setId(101);
		layout.addView(feedbackView);
		// UnityInterface.onAutomationOK writes Unity's result code into this view's tag.
		UnityInterface.feedBackView = feedbackView;
		
		View screenshotView = new View(activity);
		screenshotView.setId(102);
		screenshotView.setOnClickListener(new ScreenshotListener());
		layout.addView(screenshotView);
		
		activity.setContentView(layout);
		unityView.requestFocus();
		
		// Unity calls into UnityInterface methods that read these statics, such as
		// scheduleLocalNotification, so they must be set here.
		UnityInterface.mainContext = activity.getApplicationContext();
		UnityInterface.mainActivity = activity;
		Analytics.startSession(activity.getApplicationContext());
		PushNotification.clearNotifications(activity.getApplicationContext());
	
		// init must come before any getInstance call, which otherwise throws
		// IllegalStateException. onDestroy and onActivityResult depend on this as well.
		CarRaceShop.init();
		CarRaceShop.getInstance().onCreateActivity(activity);
	}
	
	public static void onDestroy(Activity activity) {
		Analytics.endSession(activity.getApplicationContext());
		CarRaceShop.getInstance().onDestroyActivity();
	}
	
	public static void onStop(Activity activity) {
		PushNotification.clearNotifications(activity.getApplicationContext());
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		CarRaceShop.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
