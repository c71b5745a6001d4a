/*
 * Lets callers log out without an argument, which defaults the reason to Normal.
 */
package com.squareup.account

interface LogOutHandler {
  fun logOut() {
    logOut(LogOutReason.Normal)
  }

  fun logOut(reason: LogOutReason = LogOutReason.Normal)
}
