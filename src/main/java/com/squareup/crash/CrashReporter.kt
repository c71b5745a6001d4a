package com.squareup.crash

import shadow.mortar.Scoped

/**
 * Interface for classes that implement crash-util dispatch.
 */
interface CrashReporter : Scoped {
  /**
   * Reports a [throwable] together with its [src] and [miniDump].
   */
  fun crashnadoMiniDump(
    throwable: Throwable,
    src: String,
    miniDump: String
  )

  /**
   * Logs a throwable that was bubbled up from native.
   */
  fun remoteJavaCrashFromBran(throwable: Throwable)

  /**
   * Synchronously logs a [throwable] to crash reporting.
   *
   * Params:
   *   [throwable] - The throwable that you want sent to crash reporting
   *   [thread] - The thread that the throwable was originally thrown on.
   *   [throwableMapper] - A mapping of the incoming throwable before it's sent out
   */
  fun crashThrowableBlocking(
    throwable: Throwable,
    thread: Thread,
    throwableMapper: (Throwable) -> Throwable
  )

  /**
   * Logs a non-fatal [throwable].
   */
  fun warningThrowable(throwable: Throwable)

  /**
   * Token identifying the current user in crash reports.
   */
  fun setUserIdentifier(token: String)

  /**
   * Breadcrumbs recorded so far, each as one string.
   */
  fun getBreadcrumbs(): List<String>
}
