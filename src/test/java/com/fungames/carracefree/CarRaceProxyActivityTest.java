package com.fungames.carracefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.dorrevo.analytics.Analytics;
import com.dorrevo.carRace.AlarmReceiver;
import com.dorrevo.carRace.CarRaceShop;
import com.dorrevo.carRace.UnityInterface;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CarRaceProxyActivityTest {
	/**
	 * Each price is followed by '|', matching CATALOG: vlowCash $2.99, lowCash $1.99, supNitrous
	 * $0.99.
	 */
	private static final String PRICES = "NativeMessageReceiver.OnGetProductPrices($2.99|$1.99|$0.99|)";
	private static final String CANCEL = "NativeMessageReceiver.OnBuyingCancel()";
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * This returns only the message texts for one tag, in the order they were written.
	 */
	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * The test asserts the notification is present first, so a later count of 0 proves it was
	 * cleared.
	 */
	private void postNotification() {
		notifications.notify(1, new Notification());
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void startLaysOutViewsStartsSessionClearsNotificationsAndSendsPrices() {
		postNotification();
		Activity activity = CarRaceStart.launch().get();
		ViewGroup layout = (ViewGroup) activity.findViewById(100).getParent();
		assertTrue(layout.getChildAt(0) instanceof UnityPlayer);
		for (int id = 101; id <= 103; id++) assertNotNull(activity.findViewById(id));
		assertTrue(log("FlurryAgent").contains("session started, key YOUR_FLURRY_API_KEY, https"));
		assertEquals(0, shadowOf(notifications).size());
		// prodIds order: vlowCash, lowCash, ... supNitrous; SKUs the store doesn't know are left out
		assertEquals(List.of(PRICES), log("Unity"));
	}

	@Test
	public void stopClearsNotificationsAndDestroyEndsSessionAndBilling() {
		ActivityController<CarRaceProxyActivity> controller = CarRaceStart.launch();
		postNotification();
		// The notification is posted after launch so that launch's own clearing cannot hide it;
		// the controller needs pause before stop.
		controller.pause().stop();
		assertEquals(0, shadowOf(notifications).size());
		controller.destroy();
		assertTrue(log("FlurryAgent").contains("session ended, key YOUR_FLURRY_API_KEY"));
		// One unbound connection shows that billing was disposed on destroy.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void analyticsReachFlurry() {
		CarRaceStart.launch();
		UnityInterface.sendAnalyticsEvent("Race", new String[] {"track", "Canal St"});
		Analytics.log("Garage");
		Analytics.logError("E1", "shop", "no prices");
		assertTrue(log("FlurryAgent").containsAll(List.of("event Race {track=Canal St}", "event Garage", "error E1: no prices (shop)")));
	}

	@Test
	public void scheduledNotificationSetsAlarmForReceiverWithMessage() {
		CarRaceStart.launch();
		// now is taken before scheduling: 60 seconds gives now + 60000 ms, checked within 2000 ms.
		long now = System.currentTimeMillis();
		UnityInterface.scheduleLocalNotification("Your car is ready", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 60000, alarm.triggerAtTime, 2000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("Your car is ready", intent.getStringExtra("alarm_message"));
	}

	@Test
	public void alarmShowsNotificationOpeningActivityUnderReleasedWakeLock() throws Exception {
		CarRaceStart.launch();
		UnityInterface.scheduleLocalNotification("Your car is ready", 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		// Idling the main looper runs the receiver that fireAlarm's broadcast started.
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Car Race", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your car is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CarRaceProxyActivity.class.getName(), opens.getComponent().getClassName());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void alarmWithoutMessageReportsErrorEvent() {
		CarRaceStart.launch();
		// An intent without the alarm_message extra makes the receiver throw a
		// NullPointerException, which is reported as an Error event instead of a notification.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(log("FlurryAgent").stream().anyMatch(m -> m.startsWith("event Error {onAlarmReceive=java.lang.NullPointerException-")));
	}

	@Test
	public void requestProductDataSendsPricesAgainAndInventoryHoldsThem() {
		CarRaceStart.launch();
		// Asking again sends the same prices message a second time, and the shop's inventory now
		// holds lowCash at $1.99 from CATALOG.
		UnityInterface.requestProductData(0);
		assertEquals(List.of(PRICES, PRICES), log("Unity"));
		assertEquals("$1.99", CarRaceShop.getInstance().getProductsList().getSkuDetails(CarRaceShop.lowCash).getPrice());
	}

	@Test
	public void purchaseOpensBuyScreenAndCancelSendsOnBuyingCancel() {
		CarRaceProxyActivity activity = CarRaceStart.launch().get();
		UnityInterface.purchaseContent(1);
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		request.send();
		assertEquals(CarRaceShop.lowCash, shadowOf(app).getNextStartedActivity().getStringExtra("sku"));
		// RESULT_CANCELED with response 1 takes IabHelper's user-canceled branch, and the game
		// receives OnBuyingCancel at index 1.
		activity.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(CANCEL, log("Unity").get(1));
	}

	@Test
	public void unknownOrUnverifiedPurchaseIsCancelledNeverProvided() {
		CarRaceProxyActivity activity = CarRaceStart.launch().get();
		UnityInterface.purchaseContent(5); // vhiCash, unknown to the store
		assertEquals(CANCEL, log("Unity").get(1));
		UnityInterface.purchaseContent(1);
		Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + CarRaceShop.lowCash + "\",\"purchaseToken\":\"t1\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// handleActivityResult acts only on a code equal to the stored purchaseRequestCode. This
		// signature does not verify against the app's key, so the purchase is rejected.
		activity.onActivityResult(10001, Activity.RESULT_OK, bought);
		assertEquals(List.of(PRICES, CANCEL, CANCEL), log("Unity"));
	}

	@Test
	public void withoutBillingServiceSetupFailsAndNothingIsSent() {
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		Robolectric.buildActivity(CarRaceProxyActivity.class).setup();
		UnityInterface.requestProductData(0);
		// With setup failed, requestProductData sends nothing to the game, not even the launch
		// prices.
		assertEquals(List.of(), log("Unity"));
		assertTrue(log("CarRaceShop").stream().anyMatch(m -> m.startsWith("Problem setting up in-app billing")));
	}

	@Test
	public void ratingOpensMarketPage() {
		CarRaceProxyActivity activity = CarRaceStart.launch().get();
		UnityInterface.showPopupRating(0);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.fungames.carracefree"), market.getData());
	}

	@Test
	public void automationViewsMessageTheGame() {
		CarRaceProxyActivity activity = CarRaceStart.launch().get();
		// Each view's tag is set before its click; the resulting messages sit at indexes 1 and 2,
		// after the launch prices.
		activity.findViewById(100).setTag(1);
		activity.findViewById(100).performClick();
		activity.findViewById(103).setTag(2);
		activity.findViewById(103).performClick();
		activity.findViewById(102).performClick();
		activity.findViewById(102).performClick();
		List<String> sent = log("Unity");
		assertEquals("NativeMessageReceiver.sendButtonPress(FooterButton:CarShop)", sent.get(1));
		assertEquals("NativeMessageReceiver.waitFor(Screen2Garage)", sent.get(2));
		// Stripping the non-digits leaves the one number in each message, and the two clicks on
		// view 102 must give consecutive numbers.
		String first = sent.get(3).replaceAll("\\D+", " ").trim(), second = sent.get(4).replaceAll("\\D+", " ").trim();
		assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(second));
		// The value passed here ends up as the tag of view 101.
		UnityInterface.onAutomationOK(7);
		assertEquals(7, activity.findViewById(101).getTag());
	}
}
