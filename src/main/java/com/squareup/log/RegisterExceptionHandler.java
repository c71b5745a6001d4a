package com.squareup.log;

import android.os.Build;
import android.os.DeadSystemException;

import androidx.annotation.NonNull;

import com.squareup.crash.Breadcrumb;
import com.squareup.crash.CrashAdditionalLogger;
import com.squareup.crash.CrashReporter;
import com.squareup.settings.server.Features;
import com.squareup.util.Throwables;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import shadow.timber.log.Timber;

/** Handles any uncaught exceptions by reporting them to the crash reporter. */
public class RegisterExceptionHandler implements Thread.UncaughtExceptionHandler {
  private static final String NO_WIRE_ADAPTER_PREFIX = "failed to access ";
  private static final String NO_WIRE_ADAPTER_SUFFIX = "#ADAPTER";

  private final Thread.UncaughtExceptionHandler defaultHandler;
  private final CrashReporter crashReporter;
  /**
   * Null until resolveDependencies runs. Every use is checked through injected(), so crashes
   * before injection are still reported, but without additional loggers, notifications or the
   * restart flag.
   */
  private Deps deps;

  // The previous default handler is captured here so it can still be called after ours runs.
  public static RegisterExceptionHandler install(CrashReporter crashReporter) {
    // The handler installed before this one is kept so it still runs after this one reports.
    Thread.UncaughtExceptionHandler defaultExceptionHandler =
        Thread.getDefaultUncaughtExceptionHandler();
    RegisterExceptionHandler handler =
        new RegisterExceptionHandler(defaultExceptionHandler, crashReporter);
    Thread.setDefaultUncaughtExceptionHandler(handler);
    return handler;
  }

  private RegisterExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler,
      CrashReporter crashReporter) {
    this.defaultHandler = defaultHandler;
    this.crashReporter = crashReporter;
  }

  public void resolveDependencies(Component component) {
    this.deps = component.exceptionHandlerDependencies();
  }

  @Override public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
    // Any failure while reporting is caught and downgraded to warnings. The finally block then
    // makes sure the process still exits or the previous handler still runs.
    try {
      // Logging additional logs.
      if (injected()) {
        for (CrashAdditionalLogger crashAdditionalLogger : deps.additionalLoggers) {
          try {
            crashAdditionalLogger.addLogs(e);
          } catch (Throwable alErr) {
            // If the crashAdditionalLogger throws, report it as a warning and keep going.
            // It shouldn't prevent other stuff from happening.
            crashReporter.warningThrowable(alErr);
          }
        }
      }

      // Out-of-disk and read-only storage failures are reported only as warnings, never as
      // crashes. Because they are checked first, the crash path never sees them.
      if (isOutOfDiskSpace(e)) {
        showOutOfDiskSpaceNotification();
        crashReporter.warningThrowable(e); // Give visibility to these.
      } else if (isReadOnlyFileSystem(e)) {
        showReadOnlyStorageNotification();
        crashReporter.warningThrowable(e); // Give visibility to these.
      } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
          && Throwables.matches(DeadSystemException.class, e))) {
        // DeadSystemException means system_server was unavailable; report it only as a warning.
        crashReporter.warningThrowable(e);
      } else {
        // The reported throwable can be replaced first. Out-of-memory errors and Wire ADAPTER
        // access failures become fixed errors with a single known frame, so such reports group
        // together. Anything else passes through unchanged.
        crashReporter.crashThrowableBlocking(e, t, e1 -> {
          if (Throwables.matches(OutOfMemoryError.class, e1)) {
            return createOutOfMemoryError();
          } else if (isNoWireAdapterField(e1)) {
            return createNoSuchFieldException();
          } else {
            return e1;
          }
        });
      }
    } catch (Throwable e1) {
      // Reporting itself threw. The breadcrumb names both throwables, and both go out as warnings
      // so neither is lost.
      Timber.e(e1, "Error handling exception");
      Breadcrumb.drop(
          String.format("Exception while handling exception, "
                  + "search warnings for original %s message:%s and handling %s message:%s",
              e.getClass().getName(),
              e.getMessage(),
              e1.getClass().getName(),
              e1.getMessage()));
      crashReporter.warningThrowable(e1);
      // Submit the original exception to the crash reporter to bubble it up.
      crashReporter.warningThrowable(e);
    } finally {
      // Give the option to restart the app when a crash occurs.
      if (isRestartAfterCrashEnabled()) {
        // On this path the process exits with status 0 and the previous handler is never called.
        Timber.e(e);
        System.exit(0);
      } else if (defaultHandler != null) {
        defaultHandler.uncaughtException(t, e);
      }
    }
  }

  /**
   * Returns false until dependencies are injected. The feature flag is read at crash time through
   * the provider.
   */
  private boolean isRestartAfterCrashEnabled() {
    return injected()
        && deps.featuresProvider.get().isEnabled(Features.Feature.RESTART_APP_AFTER_CRASH);
  }

  // Replaces an out-of-memory error with a fake one whose single stack frame gives a
  // recognizable summary line in crash reports.
  private OutOfMemoryError createOutOfMemoryError() {
    OutOfMemoryError fakeException = new OutOfMemoryError(
        "POS ran out of memory. MISC > realStacktrace has the actual stacktrace, but this is"
            + " most likely caused by leaks accumulating. Check out go/leak."
    );
    String exceptionClassName = getClass().getName();
    String exceptionClassSimpleName = getClass().getSimpleName();
    StackTraceElement[] steWithMonsterSign = {
        new StackTraceElement(exceptionClassName
            , "flyCanaryFly"
            , exceptionClassSimpleName
            , 0xDEAD)
    };
    fakeException.setStackTrace(steWithMonsterSign);
    return fakeException;
  }

  /**
   * Replaces a Wire ADAPTER access failure with a fixed NoSuchFieldException whose single frame
   * lets these reports group together.
   */
  private NoSuchFieldException createNoSuchFieldException() {
    NoSuchFieldException fakeException = new NoSuchFieldException(
        "RA-11567 Could not find Response ADAPTER field");
    String exceptionClassName = getClass().getName();
    String exceptionClassSimpleName = getClass().getSimpleName();
    StackTraceElement[] steWithMonsterSign = {
        new StackTraceElement(exceptionClassName
            , "pleaseFileToRA11567"
            , exceptionClassSimpleName
            , 13)
    };
    fakeException.setStackTrace(steWithMonsterSign);
    return fakeException;
  }

  /**
   * Returns whether or not the required dependencies were resolved and the handler is ready to
   * handle exceptions.
   */
  private boolean injected() {
    return deps != null;
  }

  /**
   * Whether we are out of disk space, determined based on the presence of an ErrnoException whose
   * message contains ENOSPC.
   */
  private static boolean isOutOfDiskSpace(Throwable e) {
    return findErrnoExceptionWithCode(e, "ENOSPC");
  }

  /**
   * Whether storage is in read-only mode, determined based on the presence of an ErrnoException
   * whose message contains EROFS.
   */
  private static boolean isReadOnlyFileSystem(Throwable e) {
    return findErrnoExceptionWithCode(e, "EROFS");
  }

  /**
   * Walks the whole cause chain. The class is matched by simple name, and the code is found by
   * substring anywhere in the message.
   */
  private static boolean findErrnoExceptionWithCode(Throwable e, String code) {
    while (e != null) {
      if (e.getClass().getSimpleName().equals("ErrnoException") && e.getMessage().contains(code)) {
        return true;
      }
      e = e.getCause();
    }
    return false;
  }

  /**
   * Whether the cause chain contains an IllegalArgumentException reporting that the generated
   * ADAPTER field of a Wire model class could not be accessed.
   */
  private static boolean isNoWireAdapterField(Throwable e) {
    // A message matches when it starts with the prefix and ends with the suffix, as in "failed to
    // access com.example.Foo#ADAPTER". Null messages never match.
    while (e != null) {
      if ((e instanceof IllegalArgumentException)) {
        String message = e.getMessage();
        if (message != null && message.startsWith(NO_WIRE_ADAPTER_PREFIX) && message.endsWith(
            NO_WIRE_ADAPTER_SUFFIX)) {
          return true;
        }
      }
      e = e.getCause();
    }
    return false;
  }

  @SuppressWarnings("ConstantConditions")
  private void showOutOfDiskSpaceNotification() {
    // Before injection no notification is shown. The caller still reports the warning.
    if (!injected()) return;
    deps.crashNotificationDisplay.showOutOfDiskSpaceNotification();
  }

  @SuppressWarnings("ConstantConditions")
  private void showReadOnlyStorageNotification() {
    if (!injected()) return;
    deps.crashNotificationDisplay.showReadOnlyStorageNotification();
  }

  public interface Component {
    Deps exceptionHandlerDependencies();
  }

  /**
   * Features is held as a provider, so the flag value is looked up when a crash happens, not when
   * Deps is built.
   */
  public static class Deps {
    final Set<CrashAdditionalLogger> additionalLoggers;
    final Provider<Features> featuresProvider;
    final CrashNotificationDisplay crashNotificationDisplay;

    @Inject
    public Deps(Set<CrashAdditionalLogger> additionalLoggers, Provider<Features> featuresProvider,
        CrashNotificationDisplay crashNotificationDisplay) {
      this.additionalLoggers = additionalLoggers;
      this.featuresProvider = featuresProvider;
      this.crashNotificationDisplay = crashNotificationDisplay;
    }
  }
}
