package com.fungames.carracefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.android.vending.billing.StandInBillingService;
import com.dorrevo.carRace.CarRaceShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * The program's start: CarRaceProxyActivity launched under Robolectric, the Android host here, with
 * the Google Play billing stand-in bound, printing the log. Run: mvn -q test -Dtest=CarRaceStart
 */
@RunWith(RobolectricTestRunner.class)
public class CarRaceStart {
	/** The stand-in's catalog: three of CarRaceShop's SKUs, the others unknown to it. */
	static final Map<String, String> CATALOG = Map.of(
			CarRaceShop.supNitrous, "$0.99", CarRaceShop.lowCash, "$1.99", CarRaceShop.vlowCash, "$2.99");

	static ActivityController<CarRaceProxyActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", StandInBillingService.class.getName()),
				new StandInBillingService(app, CATALOG));
		return Robolectric.buildActivity(CarRaceProxyActivity.class).setup();
	}

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		launch();
	}
}
