package com.squareup.singlesignon

/**
 * Reason for clearing the session. There are currently 3 cases when the session has to be cleared:
 * 1. Clear cache;
 * 2. Switch to device code session;
 * 3. Session expired.
 */
sealed class ClearSessionReason {
  object ClearCache : ClearSessionReason()
  object SessionExpired : ClearSessionReason()
  /**
   * Equality and hashing come from deviceCode, so two reasons with the same code compare equal.
   */
  data class SwitchToDeviceCodeSession(
    val deviceCode: String
  ) : ClearSessionReason()
}
