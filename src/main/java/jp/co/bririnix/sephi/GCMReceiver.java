/*
 * Directs push broadcasts to GCMIntentService by returning its fully qualified class name.
 */
package jp.co.bririnix.sephi;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver
{
	@Override
	protected String getGCMIntentServiceClassName(Context context){
		return "jp.co.bririnix.sephi.GCMIntentService";
	}
}
