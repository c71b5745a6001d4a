/*
 * Builds and posts the app's notifications and handles push messaging callbacks. Push messages
 * that carry a notification payload are posted through showNotification. showNotification and
 * showAutoUploadSyncNotification both start from getNotificationBuilder. That builder returns null
 * when there is nothing to show, creates the notification channel on Oreo and later, and sets a
 * tap action that opens NotificationActivity. New push tokens are stored through AppConfiguration.
 */
package com.evribex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.evribex.R;
import com.evribex.utils.AppConfiguration;
import com.evribex.view.activity.NotificationActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Data-only messages have no notification part and are not shown.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), this);
        }

    }
    public static void showNotification(String title, String body, Context context) {
        // The id comes from System.nanoTime cast to int, so successive calls usually get different
        // ids and do not replace each other.
        showNotification(title, body, context, (int)System.nanoTime(), R.drawable.ic_canvaslogo_48dp, false);
    }

    public static void showNotification(String title, String body, Context context, int id, int img, boolean inProgress) {

        NotificationCompat.Builder builder = getNotificationBuilder(title, body, context, img, inProgress);
        // A null builder means title and body are both empty, so nothing is posted.
        if (builder == null) return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());

    }

    @Nullable
    public static NotificationCompat.Builder getNotificationBuilder(String title, String body, Context context, int img, boolean inProgress) {
        // Only both being empty stops the build; a title with no body still produces a
        // notification.
        if(TextUtils.isEmpty(body) && TextUtils.isEmpty(title))
            return null;

        // The package name is the channel id, so all notifications built here share one channel.
        String channelId = context.getApplicationContext().getPackageName();
        CharSequence channelName = "EvriBex";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);

        // An in-progress notification shows an indeterminate bar and skips the default sound,
        // vibration and lights that DEFAULT_ALL adds.
        if (inProgress) {
            builder.setProgress(0,0, true);
        } else {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(img);


        // NotificationChannel is new in Android Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // This runs on every build; re-creating a channel with an existing id keeps the user's
            // settings for it.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Be notified of dispatches or workflows assigned to you.");
            channel.enableLights(true);
            channel.setLightColor(context.getResources().getColor(R.color.colorPrimaryLight, null));

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // On API 24 and 25 there are no channels, so only the accent colour is set.
            builder.setColor(context.getResources().getColor(R.color.colorPrimaryLight, null));
        } else {
            // At API 23 and below the launcher icon replaces the small icon passed in as img.
            builder.setSmallIcon(R.mipmap.ic_launcher);

        }

        // Support long text notifications
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        // Open the notifications activity when the notification is tapped
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with the same intent gives every plain notification the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        return builder;
    }


    /**
     * Builds the same notification, then adds a SYNC action; tapping the body still opens the
     * plain NotificationActivity intent.
     */
    public static void showAutoUploadSyncNotification(String title, String body, Context context, int id, int img, boolean inProgress) {
        NotificationCompat.Builder builder = getNotificationBuilder(title, body, context, img, inProgress);
        if (builder == null) return;

        Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        // AutoUploadService.TAG is used as both key and value to mark this intent.
        bundle.putString(AutoUploadService.TAG, AutoUploadService.TAG);
        intent.putExtras(bundle);

        // Request code 1 keeps this apart from the plain tap intent, and FLAG_CANCEL_CURRENT
        // replaces any earlier sync intent so its extras are current.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(0,"SYNC", pendingIntent)
                        .build();

        builder.addAction(action);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        // Called when messaging issues or rotates the device token.
        AppConfiguration.setNotificationID(token);
    }
}
