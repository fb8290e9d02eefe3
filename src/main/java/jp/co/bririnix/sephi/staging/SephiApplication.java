/*
 * Application subclass whose analytics tracker accessor likewise returns null.
 */
package jp.co.bririnix.sephi.staging;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class SephiApplication extends Application {
	public synchronized Tracker getDefaultTracker() {
		return null;
	}
}
