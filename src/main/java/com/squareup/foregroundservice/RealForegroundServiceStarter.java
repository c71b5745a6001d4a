package com.squareup.foregroundservice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;

import com.squareup.crash.Breadcrumb;
import com.squareup.notification.Channels;
import com.squareup.notification.NotificationWrapper;
import com.squareup.sdk.reader.api.R;
import com.squareup.thread.enforcer.ThreadEnforcer;
import com.squareup.thread.executor.MainThread;
import com.squareup.util.Res;

/**
 * Starts a single service class, choosing how to start it based on whether the app is currently
 * in the foreground.
 *
 * <p>If the app is in the foreground (or the device is below Android 8.0, or a debugger is
 * attached), it uses the traditional {@link android.content.Context#startService(Intent)}.
 * Otherwise it calls {@link android.content.Context#startForegroundService(Intent)}, and the
 * service is expected to call {@link #maybePromoteToForeground(Service, Intent)} to post its
 * notification.
 */
public class RealForegroundServiceStarter implements ForegroundServiceStarter {

  /**
   * While the app is in the background and no service has been started yet, the start request is
   * queued until the app resumes, but at most this long before
   * {@link android.content.Context#startForegroundService(Intent)} is called anyway.
   */
  @VisibleForTesting
  static final int MAX_WAIT_BEFORE_STARTING_FOREGROUND_SERVICE_MS = 20_000;

  /**
   * Intent extra key, prefixed with this class's name so it does not clash with other extras. It
   * is true only on intents sent via startForegroundService, and maybePromoteToForeground reads
   * it.
   */
  private static final String START_IN_FOREGROUND =
      RealForegroundServiceStarter.class.getName() + ":start.in.foreground";

  private final MainThread mainThread;
  private final ThreadEnforcer mainThreadEnforcer;

  private final Application context;
  private final String serviceClassName;
  private final Res res;
  private final NotificationWrapper notificationWrapper;

  /**
   * Once any start request has been sent, later background requests go straight to
   * startForegroundService without queueing.
   */
  private boolean serviceStartedAtLeastOnce;
  /**
   * At most one queued request. A background request that arrives while one is queued is not sent;
   * it only drops a breadcrumb.
   */
  private @Nullable StartServiceRunnable pendingStartServiceRequest;

  public RealForegroundServiceStarter(
      Application context,
      Res res,
      NotificationWrapper notificationWrapper,
      MainThread mainThread,
      ThreadEnforcer mainThreadEnforcer,
      Class<? extends Service> serviceClass
  ) {
    this.context = context;
    this.res = res;
    this.notificationWrapper = notificationWrapper;
    this.mainThread = mainThread;
    this.mainThreadEnforcer = mainThreadEnforcer;
    serviceClassName = serviceClass.getName();
  }

  @SuppressLint("InlinedApi")
  @Override public void start(Intent intent) {
    // Building the runnable checks the intent's component on the caller's thread, so a wrong
    // service class throws here, before any post.
    StartServiceRunnable runnable = new StartServiceRunnable(intent);

    // Start synchronously when already on the main thread, otherwise post to the main thread.
    if (mainThreadEnforcer.isTargetThread()) {
      runnable.startService();
    } else {
      mainThread.post(runnable::startService);
    }
  }

  /**
   * True only on API 26 or later, with no debugger attached, while the process is not at
   * foreground importance.
   */
  private boolean shouldStartAsForegroundService() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O // Foreground services didn't exist before.
        && !Debug.isDebuggerConnected() // Never start as a foreground service while debugging.
        && !appIsInForeground();
  }

  private boolean appIsInForeground() {
    ActivityManager.RunningAppProcessInfo foregroundAppStatus = new ActivityManager.RunningAppProcessInfo();
    ActivityManager.getMyMemoryState(foregroundAppStatus);
    // Lower importance values are more important, so this is true at IMPORTANCE_FOREGROUND and
    // above.
    return foregroundAppStatus.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
  }

  @Override public void onResume() {
    StartServiceRunnable pendingRequest = pendingStartServiceRequest;
    // The queued request re-evaluates foreground state. Because it is the pending request, it
    // starts even if the app is still in the background, and sending it clears the queue and
    // cancels the timeout.
    if (pendingRequest != null) pendingRequest.run();
  }

  @SuppressLint("InlinedApi") @Override public boolean maybePromoteToForeground(Service service, Intent intent) {
    // Defaults to false, so intents that did not come through this class are never promoted.
    boolean startedForeground = intent.getBooleanExtra(START_IN_FOREGROUND, false);

    if (startedForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The resource id serves as a fixed notification id, so repeated promotions reuse one
      // notification.
      service.startForeground(R.id.notification_foregrounded_service, createNotification(service));
      return true;
    }

    return false;
  }

  @Override public void onPause() {
    // Intentionally empty.
  }

  /**
   * The message is set as both content text and big text so the full text shows when expanded.
   */
  @TargetApi(Build.VERSION_CODES.O)
  private Notification createNotification(Context context) {
    String message = res.getString(R.string.foreground_service_notification_message);
    return notificationWrapper.getNotificationBuilder(context, Channels.BACKGROUND_PROCESSING)
        .setCategory(NotificationCompat.CATEGORY_SERVICE)
        .setContentTitle(res.getString(R.string.foreground_service_notification_title))
        .setContentText(message)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .build();
  }

  /**
   * One per start request. It is also a Runnable so the same instance can be posted delayed and
   * later cancelled by identity.
   */
  private class StartServiceRunnable implements Runnable {
    private final Intent serviceIntent;

    private StartServiceRunnable(Intent serviceIntent) {
      // The intent must name an explicit component matching serviceClassName. A null component
      // throws NullPointerException.
      String actualClassName = serviceIntent.getComponent().getClassName();
      if (!actualClassName.equals(serviceClassName)) {
        throw new IllegalArgumentException(
            "This RealForegroundServiceStarter instance can only be used to start "
                + serviceClassName
                + " not "
                + actualClassName);
      }

      this.serviceIntent = serviceIntent;
    }

    /**
     * Entry point for both the delayed timeout and onResume.
     */
    @Override public void run() {
      startService();
    }

    @TargetApi(Build.VERSION_CODES.O) private void startService() {
      boolean startAsForegroundService = shouldStartAsForegroundService();
      if (!startAsForegroundService) {
        startAsNormalService();
      } else {
        startAsForegroundServiceOrWait();
      }
    }

    @TargetApi(Build.VERSION_CODES.O) private void startAsForegroundServiceOrWait() {
      // If the service has been started before, or this is the pending request, start now.
      // Otherwise, queue this request until the app returns to foreground or the wait times out.
      if (serviceStartedAtLeastOnce || pendingStartServiceRequest == this) {
        Breadcrumb.drop("QUEUE - Context.startForegroundService()");
        // Must be set before the intent is sent, so the service sees it and calls startForeground
        // as Android requires after startForegroundService.
        serviceIntent.putExtra(START_IN_FOREGROUND, true);
        context.startForegroundService(serviceIntent);
        onStartServiceRequestSent();
      } else {
        if (pendingStartServiceRequest == null) {
          pendingStartServiceRequest = this;
          Breadcrumb.drop(
              "QUEUE - Context.startForegroundService() not called, now waiting for foreground");
          // After 20000 ms this runs. Since it is still the pending request, it then calls
          // startForegroundService.
          mainThread.executeDelayed(this, MAX_WAIT_BEFORE_STARTING_FOREGROUND_SERVICE_MS);
        } else {
          Breadcrumb.drop(
              "QUEUE - Context.startForegroundService() not called, already waiting for foreground");
        }
      }
    }

    private void startAsNormalService() {
      Breadcrumb.drop("QUEUE - Context.startService()");
      // Written explicitly so an intent that carried true from an earlier send is not promoted.
      serviceIntent.putExtra(START_IN_FOREGROUND, false);
      context.startService(serviceIntent);
      onStartServiceRequestSent();
    }

    private void onStartServiceRequestSent() {
      // Cancels the timeout so the queued request is not sent twice. If a different request was
      // sent first, the queued intent is never sent.
      serviceStartedAtLeastOnce = true;
      if (pendingStartServiceRequest != null) {
        mainThread.cancel(pendingStartServiceRequest);
        pendingStartServiceRequest = null;
      }
    }
  }

}
