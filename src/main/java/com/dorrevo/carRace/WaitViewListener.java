/*
 * Tells Unity which screen the automation should wait for next, chosen by the clicked view's tag.
 */
package com.dorrevo.carRace;

import android.view.View;

public class WaitViewListener implements View.OnClickListener{

	String[] screenSequence = {
			"init",
			"Screen1Welcome", 
			"Screen2Garage", 
			"Screen3CarShop", 
			"Screen2Garage", 
			"Screen7Map", 
			"InGame"
			};
	@Override
	public void onClick(View view) {
		// The tag must be an Integer from 0 to 6. For example, tag 3 waits for "Screen3CarShop".
		int tag = (Integer)view.getTag();
		System.out.println("waitTag: "+tag);
		System.out.println("wwaiting for "+screenSequence[tag]);
		UnityInterface.waitFor(screenSequence[tag]);
	}
}
