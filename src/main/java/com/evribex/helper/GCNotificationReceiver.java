/*
 * Handles a reminder broadcast. It logs the info extra and ignores the broadcast when the type
 * extra is missing or 0. Otherwise it posts a notification for the form in the extras, unless that
 * form was last submitted on the current calendar day.
 */
package com.evribex.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evribex.model.FormInfo;
import com.evribex.utils.Logger;

import java.util.Calendar;
import java.util.Date;

/*
 * This class is simply an intermediate place to gather information needed to
 * post notification to the NotificationBar
 */
public class GCNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "GCNotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		//log the notification message
		if (intent.getStringExtra("Notification_Info") != null) {
			Logger.logAlways(intent.getStringExtra("Notification_Info"), TAG);
		} else {
			Logger.logAlways("Notification Info Not Found", TAG);
		}

		if (intent.getIntExtra("Notifcation_Type", 0) == 0) {

			Logger.logAlways("Wrong notification type.", TAG);
		}
		else {

			// A missing form id reads as 0 and is looked up as "0".
			long formID = intent.getLongExtra("Notifiation_FormID", 0);
			long lastSubmitTime = FormInfo.getLastSubmitTime(String.valueOf(formID));
			Calendar now = Calendar.getInstance();
			Calendar lastSubmit = Calendar.getInstance();
			lastSubmit.setTime(new Date(lastSubmitTime));
			
			// Matching the year and the day of year, both in the default time zone, means a
			// submission earlier today skips the reminder; one from yesterday does not.
			if (now.get(Calendar.YEAR) == lastSubmit.get(Calendar.YEAR)
					&& now.get(Calendar.DAY_OF_YEAR) == lastSubmit.get(Calendar.DAY_OF_YEAR)) {
				
				Logger.logAlways("Submission for today found, skipping notification", TAG);
			}
			else {
				
				// Used as the name when the broadcast carries no form name.
				String formName = "submission";
				if (intent.getStringExtra("Notifiation_FormName") != null) {
		
					formName = intent.getStringExtra("Notifiation_FormName");
				}
		
				GCNotificationHelper.showNotification(formID, formName, context);
			}
		}

	}
}
