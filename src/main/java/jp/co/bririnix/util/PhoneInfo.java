/*
 * Static helpers that report the device's default locale string, its language code, and the
 * Android OS release version.
 */
package jp.co.bririnix.util;

import android.os.Build;

import java.util.Locale;

//端末情報クラス
public class PhoneInfo {

	public static String getNativeLocale (){
		return Locale.getDefault().toString();
	}
	public static String getNativeLanguage(){
		return Locale.getDefault().getLanguage();
	}

	public static String getNativeOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
