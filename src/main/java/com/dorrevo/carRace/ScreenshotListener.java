/*
 * A click on the screenshot overlay view asks Unity for the next numbered screenshot.
 */
package com.dorrevo.carRace;

import android.view.View;

public class ScreenshotListener implements View.OnClickListener  {

	@Override
	public void onClick(View view) {
		UnityInterface.takeScreenshot();
	}
	
}
