/*
 * Schedules, cancels and shows submission-reminder notifications. setupNotifications matches each
 * GCNotification to a loaded form by ID and builds a broadcast Intent for GCNotificationReceiver.
 * It then sets a repeating RTC alarm, weekly for weekday reminders and about monthly for
 * day-of-month ones. Each alarm's PendingIntent uses the reminder's index in
 * GCNotification.getNotifications() as its request code, and cancelNotifications rebuilds the same
 * indices to cancel them, so both rely on the same list order. showNotification posts the reminder
 * on a dedicated channel.
 */
package com.evribex.helper;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evribex.CanvasApplication;
import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.model.FormBase;
import com.evribex.model.GCNotification;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.view.fragment.AppListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class GCNotificationHelper {

    private static final String TAG = GCNotificationReceiver.class.getSimpleName();
    private static final String notification_channel = "Formly Reminders";

    public static void setupNotifications(){

        Context context = CanvasApplication.getContext();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Vector<FormBase> forms = AppListFragment.loadForms();

        ArrayList<GCNotification> notifications = GCNotification.getNotifications();

        for (GCNotification notification : notifications){

            String formName = "";

            for (FormBase form : forms){
                // A reminder is only scheduled when some loaded form's parent form ID equals its
                // form ID; otherwise it is skipped.
                if (form.getParentFormID().equalsIgnoreCase(String.valueOf(notification.getFormID()))){
                    formName = form.getFormName();
                    break;
                }
            }

            if (CanvasUtils.isEmpty(formName))
                continue;

            String notificationInfo = String.format("Notification Info - Weekday:%d, DayOfMonth:%d, Hour:%d, Minute:%d, App ID: %d, App Name: %s, Setup Time: %d",
                    notification.getWeekday(), notification.getDayofmonth(), notification.getHour(), notification.getMinute(), notification.getFormID(), formName, System.currentTimeMillis());

            Intent notificationIntent = new Intent(context, GCNotificationReceiver.class);
            notificationIntent.putExtra("Notifcation_Type", GCNotification.NOTIFICATION_TYPE_SUBMISSION_REMINDER);
            notificationIntent.putExtra("Notifiation_FormID", notification.getFormID());
            notificationIntent.putExtra("Notifiation_FormName", formName);
            notificationIntent.putExtra("Notification_Info", notificationInfo);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the
            // same index, so scheduling again refreshes the form name and info.
            PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(context, notifications.indexOf(notification), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            long triggerTime = -1;
            long interval = -1;

            // Weekday values run from 1 to 7 with Monday as 1; values above 7 are skipped, and a 0
            // weekday with a 0 day of month schedules nothing.
            if (notification.getWeekday() > 0) {

                if (notification.getWeekday() > 7)
                    continue;

                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);

                // Calendar starts with 1 as Sunday, change so that Sunday is 7
                if (day == 1)
                    day = 7;
                else
                    day -= 1;

                // diff is the number of days until the target weekday. Today counts only if the
                // reminder's hour and minute have not passed yet, otherwise diff is pushed a week
                // ahead. For example, from Wednesday (3) to Monday (1), diff is -2 + 7 = 5.
                int diff = notification.getWeekday() - day;

                if (diff < 0) {
                    diff = diff + 7;
                } else if (diff == 0) {
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    if (currentHour > notification.getHour()) {
                        diff = 7;
                    } else if (currentHour == notification.getHour()) {
                        int currentMinute = calendar.get(Calendar.MINUTE);
                        if (currentMinute > notification.getMinute()) {
                            diff = 7;
                        }
                    }
                }

                // Day of month plus diff can exceed the month length; the lenient Calendar rolls
                // it into the next month, for instance the 29th plus 5 in a 30-day month gives the
                // 4th.
                day = calendar.get(Calendar.DAY_OF_MONTH) + diff;
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, notification.getHour());
                calendar.set(Calendar.MINUTE, notification.getMinute());
                calendar.set(Calendar.SECOND, 0);

                triggerTime = calendar.getTimeInMillis();
                interval = AlarmManager.INTERVAL_DAY * 7;

            } else if (notification.getDayofmonth() == 0) {
                continue;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.DAY_OF_MONTH, notification.getDayofmonth());
                calendar.set(Calendar.HOUR_OF_DAY, notification.getHour());
                calendar.set(Calendar.MINUTE, notification.getMinute());
                calendar.set(Calendar.SECOND, 0);
                // The repeat interval is fixed at the number of days in the calendar's month times
                // one day; for example, a 30-day month gives 30 × INTERVAL_DAY. It is worked out
                // before any month is added.
                int maxTime = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                interval = AlarmManager.INTERVAL_DAY * maxTime;

                // A time already past this month moves to the same day next month.
                if (calendar.getTimeInMillis() < System.currentTimeMillis())
                    calendar.add(Calendar.MONTH, 1);

                triggerTime = calendar.getTimeInMillis();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm - EEEEE");
            String triggerTimeString = sdf.format(new Date(triggerTime));
            String currentTimeString = sdf.format(new Date(System.currentTimeMillis()));
            Logger.logInfo("NotificationHelper", String.format("Setting reminder for %s - %d, %d, %d, %d : now: %s, App ID: %d, App Name: %s",
                    triggerTimeString, triggerTime, interval, notification.getWeekday(), System.currentTimeMillis(), currentTimeString, notification.getFormID(), formName));


            // The RTC alarm type does not wake the device; the alarm fires at the next wake.
            alarmManager.setRepeating(AlarmManager.RTC, triggerTime, interval, notificationPendingIntent);
        }

        // Clears the environment's setup flag after the loop, even when nothing was scheduled.
        AppEnvironment.getInstance().setSetupNotifications(false);
    }

    public static void cancelNotifications(){
        Context context = CanvasApplication.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, GCNotificationReceiver.class);

        ArrayList<GCNotification> notifications = GCNotification.getNotifications();

        for (GCNotification notification : notifications){
            // PendingIntent matching ignores extras, so an Intent with no extras plus the same
            // request code finds the alarm set by setupNotifications.
            PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(context, notifications.indexOf(notification), notificationIntent, 0);
            alarmManager.cancel(notificationPendingIntent);
        }
    }

    public static void showNotification(long appID, String appName, Context context){
        Logger.logInfo(String.format("Showing notification for %d, %s", appID, appName), TAG);
        // Taking the ID modulo Integer.MAX_VALUE fits it into an int notification ID; for example,
        // 2147483650 becomes 3. The same app always reuses one notification slot.
        int appIDInt = (int) (appID % Integer.MAX_VALUE);
        String contentMsg = String.format("Reminder: Please fill out your %s today.", appName);

        // Everything is built inside this branch, so below Android O the method only logs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Logger.logInfo(String.format("Creating notification for %d, %s", appID, appName), TAG);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(notification_channel, notification_channel, importance);
            channel.setDescription("A channel which shows notifications about submission reminders");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if(notificationManager != null) {
                // Creating a channel with an existing ID is allowed and does not duplicate it, so
                // this can run on every reminder.
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, notification_channel)
                    .setSmallIcon(R.drawable.ic_canvaslogo_48dp)
                    .setContentTitle("Formly Reminder")
                    .setContentText(contentMsg)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Logger.logAlways(String.format("Launching notification for %d, %s", appID, appName), TAG);
            notificationManager.notify(appIDInt, mBuilder.build());
        }
    }

}
