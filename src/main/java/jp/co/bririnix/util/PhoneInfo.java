package jp.co.bririnix.util;

import android.os.Build;

import java.util.Locale;

//端末情報クラス
public class PhoneInfo {

	public static String getNativeLocale (){
		Locale loc = Locale.getDefault();
		String locStr = loc.toString();
		return locStr;
	}
	public static String getNativeLanguage(){
		Locale loc = Locale.getDefault();
		String lang = loc.getLanguage();
		return lang ;
	}

	public static String getNativeOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
