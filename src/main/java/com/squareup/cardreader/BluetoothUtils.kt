package com.squareup.cardreader

import android.bluetooth.BluetoothDevice
import com.squareup.cardreaders.CardreaderIdentifier

interface BluetoothUtils {
  /** true if the device supports Bluetooth Low Energy. */
  fun supportsBle(): Boolean

  fun supportsBluetooth(): Boolean

  fun hasPermission(): Boolean

  /**
   * This takes a BluetoothDevice, while unpairDevice and bondedDevicesCount identify devices by
   * MAC address string.
   */
  fun isConnectedBle(device: BluetoothDevice): Boolean

  fun isEnabled(): Boolean

  fun enable(): Boolean

  fun disable(): Boolean

  /**
   * Removes a bonded device.
   */
  fun unpairDevice(macAddress: String)

  /**
   * @return the number of bonded devices, not counting [macAddressToExclude].
   */
  fun bondedDevicesCount(macAddressToExclude: String): Int

  fun asWirelessConnection(identifier: CardreaderIdentifier.BleCardreaderIdentifier): WirelessConnection
}
