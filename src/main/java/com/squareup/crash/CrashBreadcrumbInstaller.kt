/*
 * Ties the breadcrumb logger to a Mortar scope's lifetime: entering the scope installs the
 * injected logger, and exiting calls uninstall.
 */
package com.squareup.crash

import com.squareup.crash.internal.CrashBreadcrumbLogger
import javax.inject.Inject
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

/**
 * Installs a [CrashBreadcrumbLogger] into the Crash breadcrumb system
 */
class CrashBreadcrumbInstaller @Inject constructor(
  private val logger: CrashBreadcrumbLogger
) : Scoped {
  override fun onEnterScope(scope: MortarScope) {
    CrashBreadcrumbLogger.install(logger)
  }

  override fun onExitScope() {
    CrashBreadcrumbLogger.uninstall()
  }
}
