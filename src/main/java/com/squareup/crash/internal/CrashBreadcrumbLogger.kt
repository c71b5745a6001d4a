package com.squareup.crash.internal

import android.os.Looper
import timber.log.Timber

/**
 * Records breadcrumb logs.
 *
 * A default implementation logs to Timber. It can be replaced once with [Companion.install]
 * and restored with [Companion.uninstall].
 */
interface CrashBreadcrumbLogger {

  fun logBreadcrumb(
    message: String,
    metadata: Map<String, String>
  )

  companion object {

    private val DEFAULT_LOGGER = object : CrashBreadcrumbLogger {
      override fun logBreadcrumb(message: String, metadata: Map<String, String>) {
        Timber.tag("Breadcrumb").i(message)
        // Each metadata entry becomes its own indented line under the same tag; an empty map logs
        // only the message.
        metadata.forEach { (k, v) ->
          Timber.tag("Breadcrumb").i("    %s: %s", k, v)
        }
      }
    }

    internal var logger: CrashBreadcrumbLogger = DEFAULT_LOGGER

    fun uninstall() {
      requireMainThread()
      logger = DEFAULT_LOGGER
    }

    fun install(logger: CrashBreadcrumbLogger) {
      requireMainThread()
      // A second install throws IllegalArgumentException until uninstall restores the default,
      // since only the default logger counts as not installed.
      require(Companion.logger == DEFAULT_LOGGER) { "CrashBreadcrumbLogger.install() should only be called once" }
      Companion.logger = logger
    }

    /** Installation/uninstallation needs to happen from the main thread. */
    private fun requireMainThread() {
      // Any thread other than the main looper's throws IllegalArgumentException.
      require(Thread.currentThread() === Looper.getMainLooper().thread) {
        "Should be called on the main thread not ${Thread.currentThread().name}"
      }
    }
  }
}
