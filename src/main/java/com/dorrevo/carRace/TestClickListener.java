/*
 * Forwards scripted button presses from the test overlay view to Unity.
 */
package com.dorrevo.carRace;

import android.view.View;

public class TestClickListener implements View.OnClickListener{
	
	String[] buttonSequence = {"Window:Start", "FooterButton:CarShop", "BackButton", "Screen3:NextButton", "Canal St", "Screen3:RaceButton"};
	
	@Override
	public void onClick(View view) {
		// The tag must be an Integer from 0 to 5. For example, tag 1 presses
		// "FooterButton:CarShop".
		int tag = (Integer)view.getTag();
		System.out.println("onclick: " + tag );
		System.out.println("testclick on "+buttonSequence[tag]);
		UnityInterface.sendButtonPress(buttonSequence[tag]);
	}
}
