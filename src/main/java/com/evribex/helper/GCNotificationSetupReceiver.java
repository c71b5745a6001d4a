/*
 * Receives a broadcast and, whatever its action or extras, calls
 * GCNotificationHelper.setupNotifications with no arguments; the context and intent are not read.
 */
package com.evribex.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCNotificationSetupReceiver extends BroadcastReceiver {

	@Override	
	public void onReceive(Context context, Intent intent) {
		
		GCNotificationHelper.setupNotifications();
		
	}

}
