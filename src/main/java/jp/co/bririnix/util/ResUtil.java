package jp.co.bririnix.util;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Finds resources by name in the current activity's package; 0 when there is none.
 */
public class ResUtil {

	public static int getResourceID(String name) {
		return getResourceID(name, "drawable");
	}

	public static int getResourceID(String name, String type) {
		Activity activity = UnityPlayer.currentActivity;
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}
}
