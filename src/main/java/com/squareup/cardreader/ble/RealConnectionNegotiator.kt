/*
 * Runs a fixed, ordered setup sequence over an open BLE connection to a card reader: service
 * discovery, a service version check, a serial number read, bond reconciliation,
 * connection-control writes, a comms version read and two notification subscriptions. Before each
 * stage a logging state is published through events, so the last published state shows which stage
 * was reached. Most GATT steps run under withTimeout with the default timeout, so a stalled step
 * is cancelled instead of hanging. Failures surface as ConnectionError; on success the comms
 * version value and both subscription channels are returned together.
 */
package com.squareup.cardreader.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothDevice.BOND_BONDED
import android.content.Context
import com.squareup.blecoroutines.Connection
import com.squareup.blecoroutines.asUint8
import com.squareup.blecoroutines.createBond
import com.squareup.blecoroutines.removeBond
import com.squareup.blecoroutines.withValue
import com.squareup.cardreader.ble.DeviceInfo.Serial
import com.squareup.cardreader.ble.Error.BONDING_FAILED
import com.squareup.cardreader.ble.Error.REMOVED_BOND
import com.squareup.cardreader.ble.Error.SERVICE_CHARACTERISTIC_VERSION
import com.squareup.cardreader.ble.R12Gatt.BondStatus
import com.squareup.cardreader.ble.R12Gatt.ConnectionControlCommands
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_COMMS_VERSION
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_CONNECTION_CONTROL
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_READ_DATA
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_READ_MTU
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_SERIAL_NUMBER
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_SERVICE_VERSION
import com.squareup.cardreader.ble.R12Gatt.UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR
import com.squareup.cardreader.ble.R12Gatt.UUID_DEVICE_INFORMATION_SERVICE
import com.squareup.cardreader.ble.R12Gatt.UUID_LCR_SERVICE
import com.squareup.cardreader.ble.R12State.WAITING_FOR_BOND
import com.squareup.cardreader.ble.R12State.WAITING_FOR_BOND_STATUS_FROM_READER
import com.squareup.cardreader.ble.R12State.WAITING_FOR_COMMS_VERSION
import com.squareup.cardreader.ble.R12State.WAITING_FOR_CONNECTION_CONTROL
import com.squareup.cardreader.ble.R12State.WAITING_FOR_DATA_NOTIFICATIONS
import com.squareup.cardreader.ble.R12State.WAITING_FOR_MTU_NOTIFICATIONS
import com.squareup.cardreader.ble.R12State.WAITING_FOR_REMOVE_BOND
import com.squareup.cardreader.ble.R12State.WAITING_FOR_SERIAL_NUMBER
import com.squareup.cardreader.ble.R12State.WAITING_FOR_SERVICE_CHARACTERISTIC_VERSION
import com.squareup.cardreader.ble.R12State.WAITING_FOR_SERVICE_DISCOVERY
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Holds no state, so each call runs the whole sequence again from the start against the given
 * connection.
 */
class RealConnectionNegotiator : ConnectionNegotiator {
  override suspend fun negotiateConnection(
    device: BluetoothDevice,
    events: RealConnectionEvents,
    connection: Connection,
    context: Context,
    timeouts: Timeouts
  ): NegotiatedConnection {
    // Discover services
    events.publishLoggingState(WAITING_FOR_SERVICE_DISCOVERY)
    // Discovery has to complete first because every later step addresses services and
    // characteristics by UUID.
    withTimeout(timeouts.defaultTimeoutMs) {
      connection.discoverServices()
    }

    // read service characteristic version and make sure it is correct
    events.publishLoggingState(WAITING_FOR_SERVICE_CHARACTERISTIC_VERSION)
    val serviceVersion = withTimeout(timeouts.defaultTimeoutMs) {
      readLcrCharacteristic(connection, UUID_CHARACTERISTIC_SERVICE_VERSION).asUint8()
    }
    // Only a service version of exactly 1 is accepted; any other value, such as 2, aborts here
    // before bonding is touched.
    if (serviceVersion != 1) {
      throw ConnectionError(SERVICE_CHARACTERISTIC_VERSION)
    }

    // Read the serial number.
    events.publishLoggingState(WAITING_FOR_SERIAL_NUMBER)
    val snValue =
      withTimeout(timeouts.defaultTimeoutMs) {
        connection.readCharacteristic(
            UUID_DEVICE_INFORMATION_SERVICE,
            UUID_CHARACTERISTIC_SERIAL_NUMBER
          )
          .getStringValue(0)
      }
    // When the serial string comes back null, no Serial info is published and negotiation simply
    // continues.
    snValue?.let {
      events.publishDeviceInfo(Serial(it))
    }

    // Waits setupBondingDelayMs before the bond checks, so the Android bond state below is sampled
    // only after this pause.
    delay(timeouts.setupBondingDelayMs)

    // read bond status from reader
    val deviceAlreadyBonded = device.bondState == BOND_BONDED
    events.publishLoggingState(WAITING_FOR_BOND_STATUS_FROM_READER)
    val readerBondStatus =
      withTimeout(timeouts.defaultTimeoutMs) { connection.readBondStatus() }
    // A reader reporting BONDING_FAILED ends negotiation whatever Android's own bond state is.
    if (readerBondStatus == BondStatus.BONDING_FAILED) {
      throw ConnectionError(BONDING_FAILED)
    }

    // if we need to bond, create bond
    if (!deviceAlreadyBonded) {
      events.publishLoggingState(WAITING_FOR_BOND)
      // Bonding is bounded by bondingTimeoutMs rather than the default timeout.
      device.createBond(timeouts.bondingTimeoutMs, context)
    } else {
      if (readerBondStatus != BondStatus.BONDED_TO_CONNECTED_PEER) {
        // android and reader bonds don't match, remove the bond
        events.publishLoggingState(WAITING_FOR_REMOVE_BOND)
        device.removeBond(timeouts.bondingTimeoutMs, context)
        throw ConnectionError(REMOVED_BOND)
      }
    }

    // set ATT MTU, connection update parameters and do a transport reset
    events.publishLoggingState(WAITING_FOR_CONNECTION_CONTROL)
    // This lookup is not under a timeout and relies on the discovery done at the start.
    val connControlCharacteristic =
      connection.findCharacteristic(
        UUID_LCR_SERVICE,
        UUID_CHARACTERISTIC_CONNECTION_CONTROL
      )
    // The three commands go to the same characteristic in this order, and each write is awaited
    // under its own timeout before the next is sent.
    withTimeout(timeouts.defaultTimeoutMs) {
      connection.writeCharacteristic(
        connControlCharacteristic.withValue(
          ConnectionControlCommands.EXCHANGE_MTU.value()
        )
      )
    }
    withTimeout(timeouts.defaultTimeoutMs) {
      connection.writeCharacteristic(
        connControlCharacteristic.withValue(
          ConnectionControlCommands.UPDATE_CONN_PARAMS.value()
        )
      )
    }
    withTimeout(timeouts.defaultTimeoutMs) {
      connection.writeCharacteristic(
        connControlCharacteristic.withValue(
          ConnectionControlCommands.RESET_TRANSPORT.value()
        )
      )
    }

    // bonding is complete, time to negotiate comms version
    events.publishLoggingState(WAITING_FOR_COMMS_VERSION)
    val commsVersion =
      withTimeout(timeouts.defaultTimeoutMs) {
        // The comms version is returned as the characteristic's raw value, without parsing or
        // range checks.
        readLcrCharacteristic(connection, UUID_CHARACTERISTIC_COMMS_VERSION).value
      }

    // subscribe for MTU notifications
    events.publishLoggingState(WAITING_FOR_MTU_NOTIFICATIONS)
    // MTU notifications are subscribed before data notifications; each subscription yields the
    // channel that its notifications are delivered on.
    val readMtuChannel =
      withTimeout(timeouts.defaultTimeoutMs) {
        connection.subscribeToCharacteristic(
          UUID_LCR_SERVICE,
          UUID_CHARACTERISTIC_READ_MTU,
          UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR
        )
      }

    // subscribe for data notifications
    events.publishLoggingState(WAITING_FOR_DATA_NOTIFICATIONS)
    val readDataChannel =
      withTimeout(timeouts.defaultTimeoutMs) {
        connection.subscribeToCharacteristic(
          UUID_LCR_SERVICE,
          UUID_CHARACTERISTIC_READ_DATA,
          UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR
        )
      }

    // The comms version and both channels are returned only after every stage above has succeeded.
    return NegotiatedConnection(commsVersion, readMtuChannel, readDataChannel)
  }
}
