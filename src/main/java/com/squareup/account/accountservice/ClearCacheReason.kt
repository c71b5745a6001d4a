/*
 * Enumerates cache-clear reasons; only the device-code session switch carries data.
 */
package com.squareup.account.accountservice

sealed class ClearCacheReason {
  object Default : ClearCacheReason()

  object SessionExpired : ClearCacheReason()

  data class SwitchToDeviceCodeSession(val deviceCode: String) : ClearCacheReason()
}
