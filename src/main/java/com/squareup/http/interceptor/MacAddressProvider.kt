/*
 * Reads the Wi-Fi MAC address once per app-scoped instance and caches it, falling back to a fixed
 * placeholder when reading is denied.
 */
package com.squareup.http.interceptor

import android.annotation.SuppressLint
import android.net.wifi.WifiManager
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import javax.inject.Inject

@SingleIn(AppScope::class)
@SuppressLint("HardwareIds")
class MacAddressProvider @Inject constructor(
  private val wifiManager: WifiManager
) {
  val macAddress: String? by lazy {
    var mac: String? = "unavailable"
    try {
      // Null when there is no connection info.
      mac = wifiManager.connectionInfo?.macAddress
    } catch (e: SecurityException) {
      // Access denied: keep the fallback value.
    }
    mac
  }
}
