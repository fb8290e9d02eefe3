/*
 * Creates one Analytics tracker lazily on first request, with exception reporting enabled. The
 * method is synchronized so that concurrent first calls build only one tracker.
 */
package jp.co.bririnix.sephi;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class SephiApplication extends Application {

	private Tracker mTracker;

	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			String trackerStr = "YOUR_TRACKING_ID";
			mTracker = analytics.newTracker(trackerStr);
			mTracker.enableExceptionReporting(true);
		}
		return mTracker;
	}
}
