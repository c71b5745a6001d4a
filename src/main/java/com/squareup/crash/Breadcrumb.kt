/*
 * Static entry point that forwards breadcrumb messages to CrashBreadcrumbLogger's current logger.
 */
package com.squareup.crash

import com.squareup.crash.internal.CrashBreadcrumbLogger

/**
 * Captures crash breadcrumbs throughout the application.
 */
object Breadcrumb {
  /**
   * JvmOverloads gives Java callers a message-only overload with empty metadata.
   */
  @JvmStatic @JvmOverloads
  fun drop(
    message: String,
    metadata: Map<String, String> = mapOf()
  ) = CrashBreadcrumbLogger.logger.logBreadcrumb(message, metadata)
}
