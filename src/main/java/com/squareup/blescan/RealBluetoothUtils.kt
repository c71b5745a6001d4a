/*
 * Implements BluetoothUtils over the system BluetoothManager and its adapter. It checks feature
 * support and whether an adapter exists before reading state, enabling or disabling. Those queries
 * return false when the manager or adapter is missing, while bond counting and device lookup
 * assume both exist. Unpairing goes through reflection and only logs failures.
 */
package com.squareup.blescan

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.pm.PackageManager.FEATURE_BLUETOOTH
import android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE
import com.squareup.cardreader.BluetoothUtils
import com.squareup.cardreader.WirelessConnection
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.systempermissions.SystemPermission
import shadow.timber.log.Timber

/**
 * The adapter is obtained from the [BluetoothManager], which may be absent, so all calls to the
 * adapter are null-checked.
 */
@SuppressLint("MissingPermission")
class RealBluetoothUtils(
  private val application: Application,
  private val bluetoothManager: BluetoothManager?
) : BluetoothUtils {

  override val isEnabled: Boolean
    get() {
      // supportsBluetooth already requires a non-null adapter, so without one this reads false.
      return if (supportsBluetooth()) {
        val adapter = bluetoothManager?.adapter
        bluetoothManager != null && adapter != null && adapter.isEnabled
      } else {
        false
      }
    }

  override fun hasPermission(): Boolean = SystemPermission.LOCATION.hasPermission(application)

  override fun supportsBle(): Boolean = supports(FEATURE_BLUETOOTH_LE)

  override fun supportsBluetooth(): Boolean = supports(FEATURE_BLUETOOTH)

  override fun enable(): Boolean {
    return if (supportsBluetooth()) {
      val adapter = bluetoothManager?.adapter
      bluetoothManager != null && adapter != null && adapter.enable()
    } else {
      false
    }
  }

  override fun disable(): Boolean {
    return if (supportsBluetooth()) {
      val adapter = bluetoothManager?.adapter
      bluetoothManager != null && adapter != null && adapter.disable()
    } else {
      false
    }
  }

  override fun isConnectedBle(device: BluetoothDevice): Boolean {
    return bluetoothManager != null
        && (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) > 0)
  }

  override fun bondedDevicesCount(macAddressToExclude: String): Int {
    // Assumes a non-null manager; `!!` throws otherwise.
    val adapter = bluetoothManager!!.adapter
    val bondedDevices = adapter.bondedDevices
    // Counts all bonds minus at most one whose address matches; with three bonds, one of them
    // excluded, the result is 2.
    var count = bondedDevices.size
    for (bondedDevice in bondedDevices) {
      if (bondedDevice.address == macAddressToExclude) {
        count--
        break
      }
    }
    return count
  }

  override fun unpairDevice(macAddress: String) {
    val adapter = bluetoothManager?.adapter
    val devices = adapter?.bondedDevices

    // If Bluetooth is disabled or the bonded set is unavailable, nothing is unpaired.
    if (isEnabled && devices != null) {
      for (device in devices) {
        if (device.address == macAddress) {
          try {
            // Call unpair on the specified BluetoothDevice instance via reflection.
            val method = BluetoothDevice::class.java.getMethod("removeBond")
            method.invoke(device)
          } catch (e: Exception) {
            Timber.d("Warning: Could not unpair device: %s %s", device, e)
          }
        }
      }
    }
  }

  override fun asWirelessConnection(
    identifier: CardreaderIdentifier.BleCardreaderIdentifier
  ): WirelessConnection {
    return WirelessConnection.Factory.forBluetoothDevice(getDevice(identifier.address))
  }

  private fun getDevice(address: String): BluetoothDevice {
    // getRemoteDevice throws IllegalArgumentException for a malformed address.
    return bluetoothManager!!.adapter.getRemoteDevice(address)
  }

  private fun supports(feature: String): Boolean {
    // Requires an adapter as well as the system feature flag, so a device that reports the feature
    // but has no adapter counts as unsupported.
    return bluetoothManager?.adapter != null
        && application.packageManager.hasSystemFeature(feature)
  }
}
