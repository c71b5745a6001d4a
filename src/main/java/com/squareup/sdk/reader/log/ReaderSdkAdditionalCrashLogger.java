/*
 * Adds Reader SDK context to crash reports. Both entry points build a ThrowableMetadata from the
 * throwable. It scans the stack traces of the throwable and its causes for package prefixes, and
 * it samples the authorization state and the currently resumed activity. logCrashMetadata writes
 * those flags as strings into the MISC tab of the crash metadata. addLogs sends the same flags in
 * a ReaderSdkCrashEvent through analytics.logCrashSync. Each call takes its own snapshot, so the
 * two outputs for one crash can differ if the state changes between them.
 */
package com.squareup.sdk.reader.log;

import androidx.annotation.NonNull;

import com.squareup.ActivityListener;
import com.squareup.analytics.Analytics;
import com.squareup.crash.CrashAdditionalLogger;
import com.squareup.crash.CrashMetadata;
import com.squareup.sdk.reader.authorization.AuthorizationManager;
import com.squareup.ui.ApiActivity;
import com.squareup.ui.LocationActivity;
import com.squareup.ui.main.ApiMainActivity;

import java.util.List;

import javax.inject.Inject;

import static com.squareup.crash.CrashMetadata.Tab.MISC;
import static com.squareup.sdk.reader.Client.CLIENT_ID;
import static java.util.Arrays.asList;

public class ReaderSdkAdditionalCrashLogger
    implements CrashAdditionalLogger, CrashMetadata.Client {
  /**
   * These are compared by exact class name with the resumed activity, so a subclass of one of them
   * does not count as an SDK screen.
   */
  private static final List<String> READER_SDK_ACTIVITIES = asList(
      ApiActivity.class.getName(),
      ApiMainActivity.class.getName(),
      LocationActivity.class.getName()
  );

  private final Analytics analytics;
  private final AuthorizationManager authorizationManager;
  private final ActivityListener activityListener;

  @Inject ReaderSdkAdditionalCrashLogger(
      Analytics analytics,
      AuthorizationManager authorizationManager,
      ActivityListener activityListener) {
    this.analytics = analytics;
    this.authorizationManager = authorizationManager;
    this.activityListener = activityListener;
  }

  @Override public void logCrashMetadata(@NonNull Throwable t, @NonNull CrashMetadata metadata) {
    // The client id is recorded for every crash, whether or not the crash is judged to be an SDK
    // crash.
    metadata.set(MISC, "readerSdkClientId", CLIENT_ID);
    ThrowableMetadata throwableMetadata = new ThrowableMetadata(t);
    metadata.set(MISC, "squareInStacktrace", Boolean.toString(throwableMetadata.squareInStacktrace));
    metadata.set(MISC, "dependenciesInStacktrace", Boolean.toString(throwableMetadata.dependenciesInStacktrace));
    metadata.set(MISC, "authorizationInProgress", Boolean.toString(throwableMetadata.authorizationInProgress));
    metadata.set(MISC, "sdkActivityResumed", Boolean.toString(throwableMetadata.sdkActivityResumed));
    metadata.set(MISC, "isSdkCrash", Boolean.toString(throwableMetadata.isSdkCrash));
  }

  @Override public void addLogs(Throwable t) {
    ThrowableMetadata metadata = new ThrowableMetadata(t);
    analytics.logCrashSync(new ReaderSdkCrashEvent(t, metadata.squareInStacktrace,
        metadata.dependenciesInStacktrace,
        metadata.authorizationInProgress,
        metadata.sdkActivityResumed, metadata.isSdkCrash));
  }

  /**
   * Walks the throwable and then each cause, and returns true at the first frame whose class name
   * starts with prefix. A null throwable gives false. With prefix "com.squareup.", a frame in
   * com.squareup.ui.Foo matches, and the trailing dot stops a package such as com.squareupx from
   * matching.
   */
  private static boolean stackTraceStartsWith(Throwable t, String prefix) {
    while (t != null) {
      for (StackTraceElement element : t.getStackTrace()) {
        if (element.getClassName().startsWith(prefix)) {
          return true;
        }
      }
      t = t.getCause();
    }
    return false;
  }

  /**
   * The class is non-static so its constructor can read authorizationManager and activityListener.
   * Each instance is a snapshot of that state at the moment it is built.
   */
  private class ThrowableMetadata {
    final boolean squareInStacktrace;
    final boolean dependenciesInStacktrace;
    final boolean authorizationInProgress;
    final boolean sdkActivityResumed;
    final boolean isSdkCrash;

    ThrowableMetadata(Throwable t) {
      squareInStacktrace = stackTraceStartsWith(t, "com.squareup.");
      dependenciesInStacktrace = stackTraceStartsWith(t, "shadow.");
      authorizationInProgress =
          authorizationManager.getAuthorizationState().isAuthorizationInProgress();
      sdkActivityResumed =
          READER_SDK_ACTIVITIES.contains(activityListener.getResumedActivityClassName());
      // One signal is enough. A crash with no Square or shadowed frames still counts as an SDK
      // crash if authorization is in progress or an SDK activity is resumed.
      isSdkCrash =
          squareInStacktrace ||
              dependenciesInStacktrace ||
              authorizationInProgress ||
              sdkActivityResumed;
    }
  }
}
