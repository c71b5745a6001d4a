/*
 * Logs a first event as soon as the app scope is entered, then schedules one app start event on
 * the main thread 60 seconds later. If a crash is reported before that, addLogs sends the same
 * event at once, passing true as an extra argument. Both paths share one AtomicBoolean, so only
 * the first to run logs the event.
 */
package com.squareup.perf

import com.squareup.analytics.Analytics
import com.squareup.crash.CrashAdditionalLogger
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.eventstream.v2.AppEvent
import com.squareup.thread.executor.MainThread
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Provider
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@SingleIn(AppScope::class)
class SendAppStartToAnalytics @Inject constructor(
  private val appStartProvider: @JvmSuppressWildcards Provider<AppStart>,
  private val analytics: Analytics,
  private val mainThread: MainThread
) : CrashAdditionalLogger, Scoped {

  private val wasAppEventSent = AtomicBoolean(false)

  override fun onEnterScope(scope: MortarScope) {
    analytics.logEvent(FirstEvent())

    mainThread.executeDelayed(logAppStartEvent, SEND_APP_START_EVENT_DELAY_MILLIS)
  }

  override fun onExitScope() {
  }

  private val logAppStartEvent = Runnable {
    // getAndSet atomically claims the single send, so nothing is logged here if addLogs already
    // ran.
    if (wasAppEventSent.getAndSet(true)) return@Runnable

    val event: AppEvent = when (val appStart = appStartProvider.get()) {
      is AppStart.AppStartData -> AppStartEvent(appStart)
      is AppStart.NoAppStartData -> NoAppStartDataErrorEvent(appStart.reason)
    }
    analytics.logEvent(event)
  }

  /**
   * Sends the app start event right away when a crash happens before the delayed send.
   */
  override fun addLogs(throwable: Throwable) {
    // This checks the same flag as the delayed runnable, so a crash after the minute has passed
    // adds no second event.
    if (wasAppEventSent.getAndSet(true)) return

    val event: AppEvent = when (val appStart = appStartProvider.get()) {
      is AppStart.AppStartData -> AppStartEvent(appStart, true)
      is AppStart.NoAppStartData -> NoAppStartDataErrorEvent(appStart.reason, true)
    }
    analytics.logEvent(event)
  }

  companion object {
    /**
     * Delay before the app start event is sent to analytics after entering the scope.
     */
    private const val SEND_APP_START_EVENT_DELAY_MILLIS = 60_000L
  }
}
