/*
 * Stand-in for the Unity engine's player, which the game's build brings: an empty view in place of
 * the game's, and UnitySendMessage writing each message to android.util.Log (tag "Unity") so a run
 * sees what reached the game.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public UnityPlayer(Context context) {
		super(context);
	}

	public View getView() {
		return this;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
