package com.squareup.deeplinks

import android.net.Uri

/**
 * Handles deep links from outside the app
 */
interface DeepLinkHandler {
  /** Handles an external deep link. */
  fun handleExternal(uri: Uri): DeepLinkResult

  /**
   * Compile-time constant, so it can be read as DeepLinkHandler.APPOINTMENTS_DEEPLINK_HOST without
   * a handler instance.
   */
  companion object {
    /**
     * Host name for internal deeplinks specific to Appointments.
     */
    const val APPOINTMENTS_DEEPLINK_HOST = "appointments"
  }
}
