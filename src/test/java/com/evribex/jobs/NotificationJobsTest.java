/*
 * Drives the app's notification paths under Robolectric: pushes handed straight to the messaging
 * service, reminder alarms set at sign-in, and taps on the notifications they produce. Each test
 * reads its results from shadows of the system services (notifications posted, alarms scheduled,
 * activities started) or from the test server's store, using the app, server and screen helpers of
 * JobTestBase. Alarms are matched by their repeat interval, never by their order. A notification
 * is tapped by sending its content PendingIntent and idling the main looper, so that the activity
 * it starts can then be taken from the application's shadow.
 */
package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.service.MyFirebaseMessagingService;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.activity.NotificationActivity;
import com.evribex.view.fragment.ProgressDialogFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

public class NotificationJobsTest extends JobTestBase {

    /**
     * Looked up on each call; its shadow records every notification posted, and Robolectric resets
     * it between tests, so each test counts from zero.
     */
    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /** The app's messaging service as Firebase creates it in the app's process. */
    private MyFirebaseMessagingService messagingService() {
        // create() runs the service's onCreate; a new instance is built for every call, so the
        // service object itself carries nothing from one message to the next.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Starts the activity that the application context (a PendingIntent) asked for last. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T startFromApp() throws ClassNotFoundException {
        // Takes and removes the latest start request from the application's shadow, so a second
        // call sees the one after it; because the cast is unchecked, a wrong T fails only where
        // the result is assigned.
        Intent next = shadowOf(app).getNextStartedActivity();
        return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    private BaseActivity signIn(String user, String password) {
        LoginActivity login = launch();
        typeAndLogin(login, user, password);
        ProgressDialogFragment progress = startNext(login);
        return land(progress);
    }

    @Test
    public void pushShowsNotificationAndTapOpensTheApp() throws Exception {
        // a notification message, as Firebase hands it to the app's service
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New dispatch");
        message.putString("gcm.n.body", "Inspect North Yard today");
        messagingService().onMessageReceived(new RemoteMessage(message));

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("New dispatch", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Inspect North Yard today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the user taps it while no screen of the app is running: the login screen opens
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification's intent opens NotificationActivity, which has to finish itself and
        // hand on to another screen.
        NotificationActivity tapped = startFromApp();
        assertTrue(tapped.isFinishing());
        // With no screen of the app running, that hand-off is the login screen, which shows its
        // login button.
        LoginActivity login = startNext(tapped);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
    }

    @Test
    public void refreshedPushTokenReachesTheServer() {
        // The token arrives before anyone signs in, so the app has to keep it until sign-in sends
        // it with the user's record, where the server stores it as NotificationId.
        messagingService().onNewToken("push-token-7");
        signIn("demo@example.com", "demo1234");
        assertEquals("push-token-7",
                server.store().find("Users", "Email", "demo@example.com").getAttribute("NotificationId"));
    }

    /**
     * Returns the first scheduled alarm whose repeat interval is exactly this one; when none
     * matches, the test fails with the interval in the message.
     */
    private static ShadowAlarmManager.ScheduledAlarm every(ShadowAlarmManager alarms, long interval) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.interval == interval) {
                return a;
            }
        }
        throw new AssertionError("no alarm repeats every " + interval + " ms");
    }

    /**
     * Turns an alarm's trigger time in epoch milliseconds into a Calendar in the default time
     * zone, so its weekday and clock fields can be checked.
     */
    private static Calendar at(long millis) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        return at;
    }

    @Test
    public void reminderIsScheduledShownAndSetUpAgainAfterBoot() {
        signIn("remind@example.com", "remind123");
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // 7 * INTERVAL_DAY is 7 * 86,400,000 = 604,800,000 ms, so this finds the weekly alarm,
        // which has to fire on a Wednesday at 9:30.
        Calendar weekly = at(every(alarms, 7 * AlarmManager.INTERVAL_DAY).triggerAtTime);
        assertEquals(Calendar.WEDNESDAY, weekly.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, weekly.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, weekly.get(Calendar.MINUTE));

        // a restart of the device drops the alarms; the system then sends BOOT_COMPLETED
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Cancelling each alarm by its PendingIntent empties the shadow's schedule, so any
            // weekly alarm found later can only come from the boot receiver setting it again.
            alarmManager.cancel(a.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the broadcast's receiver on the main looper; until then no alarm is set
        // again.
        shadowOf(Looper.getMainLooper()).idle();

        // the weekly alarm goes off
        alarms.fireAlarm(every(alarms, 7 * AlarmManager.INTERVAL_DAY));
        // The alarm's broadcast is handled on the main looper, and its notification exists only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Reminder: Please fill out your Daily Log today.",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void monthlyReminderKeepsItsTimeAndRemindersOfNoAppOrNoDayAreLeftOut() {
        signIn("remind@example.com", "remind123");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // of four reminders: weekly, monthly; a weekday 9 and an app the user hasn't get no alarm
        assertEquals(2, alarms.getScheduledAlarms().size());
        Calendar now = Calendar.getInstance();
        ShadowAlarmManager.ScheduledAlarm monthly =
                every(alarms, AlarmManager.INTERVAL_DAY * now.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar at = at(monthly.triggerAtTime);
        // this month's 28th at 17:45, or next month's once that has passed
        Calendar due = at(now.getTimeInMillis());
        due.set(Calendar.DAY_OF_MONTH, 28);
        due.set(Calendar.HOUR_OF_DAY, 17);
        due.set(Calendar.MINUTE, 45);
        due.set(Calendar.SECOND, 0);
        // For example, on the 29th, or on the 28th at 18:00, the due date becomes the 28th of next
        // month, and the alarm has to fall in that month.
        if (due.before(now)) due.add(Calendar.MONTH, 1);
        assertEquals(due.get(Calendar.MONTH), at.get(Calendar.MONTH));
        assertEquals(28, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
    }

    @Test
    public void pushWithoutNotificationShowsNothingAndATapWhileRunningStaysInTheApp() throws Exception {
        LoginActivity login = launch();
        Bundle dataOnly = new Bundle();
        dataOnly.putString("dispatch", "900");
        messagingService().onMessageReceived(new RemoteMessage(dataOnly));
        // A data-only message, without the notification keys, posts nothing.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "A hand-off is waiting");
        messagingService().onMessageReceived(new RemoteMessage(message));
        shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationActivity tapped = startFromApp();
        assertTrue(tapped.isFinishing());
        // With the login screen already running, the tapped screen finishes without starting
        // anything, so the user stays on the screen they had.
        assertNull(shadowOf(tapped).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
