/*
 * Publishes the connected scales as a stream of maps, keyed by a value type holding each scale's
 * name, MAC, maker and link type.
 */
package com.squareup.scales

import io.reactivex.Observable

interface ScaleTracker {
  data class HardwareScale(
    val deviceName: String,
    val macAddress: String?,
    val manufacturer: Manufacturer,
    val connectionType: ConnectionType
  )

  enum class Manufacturer {
    STARMICRONICS,
    BRECKNELL,
    CAS,
    UNKNOWN
  }

  enum class ConnectionType {
    BLE,
    USB,
    INVALID
  }

  val connectedScales: Observable<Map<HardwareScale, Scale>>
}
