/*
 * Hosts the game. Each lifecycle callback and activity result goes to ActivityDelegate, which also
 * receives a new UnityPlayer when the activity is created.
 */
package com.fungames.carracefree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrevo.carRace.ActivityDelegate;
import com.unity3d.player.UnityPlayer;

public class CarRaceProxyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityDelegate.onCreate(this, new UnityPlayer(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityDelegate.onStop(this);
	}

	@Override
	protected void onDestroy() {
		// The delegate's teardown runs before super.onDestroy, while the activity is not yet
		// destroyed.
		ActivityDelegate.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityDelegate.onActivityResult(requestCode, resultCode, data);
	}
}
