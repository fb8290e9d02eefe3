// Stand-in for Google Analytics' Tracker: it keeps its tracking id and the exception-reporting
// choice; nothing is sent anywhere.
package com.google.android.gms.analytics;

public class Tracker {
	private final String trackingId;
	private boolean exceptionReporting;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
		exceptionReporting = enable;
	}
}
