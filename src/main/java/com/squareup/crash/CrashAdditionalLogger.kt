package com.squareup.crash

/**
 * Client for adding additional logging to non-fatal error reports.
 */
interface CrashAdditionalLogger {
  /**
   * Optional additional logs.
   */
  fun addLogs(throwable: Throwable)
}
