// Stand-in for the Unity engine's UnityPlayer: it holds the running activity and, in place of
// delivering messages to the game's scripts, logs each one at INFO under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
