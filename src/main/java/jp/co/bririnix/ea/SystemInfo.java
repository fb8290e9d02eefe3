/*
 * Reads the build_target and debug_domain meta-data of the application, and the current window's
 * screen size and hardware-acceleration flag. Every method goes through
 * UnityPlayer.currentActivity, so that must be set before any call.
 */
package jp.co.bririnix.ea;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

/**
 * The build settings from the application's meta-data, and the device's screen.
 * build_target: 0 debug, 1 staging, 2 release. debug_domain: a host[:port] that replaces the game
 * domain when set.
 */
public class SystemInfo {
	private static final String META_BUILD_TARGET = "build_target";
	private static final String META_DEBUG_DOMAIN = "debug_domain";

	public static int GetBuildTarget() {
		// Gives 2 when the key is absent, including when the application has no meta-data at all.
		return getMetaData().getInt(META_BUILD_TARGET, 2);
	}

	public static String GetDebugDomain() {
		return getMetaData().getString(META_DEBUG_DOMAIN);
	}

	private static Bundle getMetaData() {
		Activity activity = UnityPlayer.currentActivity;
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Missing meta-data and an unknown package both give the shared empty Bundle, so lookups
		// return their defaults (null for debug_domain) instead of throwing.
		return Bundle.EMPTY;
	}

	public static boolean isEnabledHardwareAcceleration() {
		Activity activity = UnityPlayer.currentActivity;
		int flags = activity.getWindow().getAttributes().flags;
		return (flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
	}

	public int getWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public int getHeight() {
		return getDisplayMetrics().heightPixels;
	}

	/**
	 * Builds fresh metrics on each call, so getWidth and getHeight each query the display
	 * separately.
	 */
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
