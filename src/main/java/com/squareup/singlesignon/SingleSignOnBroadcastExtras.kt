package com.squareup.singlesignon

/**
 * Sender and receiver must both use these constants, because the extras are matched by their
 * string values.
 */
object SingleSignOnBroadcastExtras {
  /** Key for the extra to signal that the session expired. */
  const val SHOW_SESSION_EXPIRED = "SHOW_SESSION_EXPIRED"

  /** Key for the extra to sign in with the device code. */
  const val SIGN_IN_WITH_DEVICE_CODE_EXTRA_KEY = "SIGN_IN_WITH_DEVICE_CODE"
}
