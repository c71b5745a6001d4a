/*
 * Runs the message loop for one connected reader. It looks up the write-data and
 * connection-control characteristics once, then repeatedly selects among a disconnection, an MTU
 * update, incoming data or an outgoing request. MTU values and data are published through the
 * events object. Each outgoing request is a write or read on the LCR service, bounded by the
 * default timeout. The loop ends only by throwing: a BleError on disconnection, or a timeout or
 * failure from a request.
 */
package com.squareup.cardreader.ble

import com.squareup.blecoroutines.BleError
import com.squareup.blecoroutines.Connection
import com.squareup.blecoroutines.Event
import com.squareup.blecoroutines.asUint16
import com.squareup.blecoroutines.asUint8
import com.squareup.blecoroutines.withValue
import com.squareup.cardreader.ble.R12Gatt.ConnectionControlCommands.FORGET_BOND
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_CONNECTION_CONTROL
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_READ_ACK_VECTOR
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_READ_MTU
import com.squareup.cardreader.ble.R12Gatt.UUID_CHARACTERISTIC_WRITE_DATA
import com.squareup.cardreader.ble.R12Gatt.UUID_LCR_SERVICE
import com.squareup.cardreader.ble.SendMessage.ForgetBond
import com.squareup.cardreader.ble.SendMessage.ReadAckVector
import com.squareup.cardreader.ble.SendMessage.ReadConnInterval
import com.squareup.cardreader.ble.SendMessage.ReadMtu
import com.squareup.cardreader.ble.SendMessage.WriteData
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.select

internal class RealConnectionManager : ConnectionManager {
  override suspend fun manageConnection(
    connection: Connection,
    negotiatedConnection: NegotiatedConnection,
    events: RealConnectionEvents,
    sendMessageChannel: Channel<SendMessage>,
    executionEnv: Timeouts
  ) {
    // Both characteristics are resolved once, before the loop, so every WriteData or ForgetBond
    // reuses the same object.
    val dataWriteCharacteristic = connection.findCharacteristic(
      UUID_LCR_SERVICE,
      UUID_CHARACTERISTIC_WRITE_DATA
    )
    val controlCharacteristic =
      connection.findCharacteristic(
        UUID_LCR_SERVICE,
        UUID_CHARACTERISTIC_CONNECTION_CONTROL
      )
    // Each select handles one event; a disconnection ends the loop by throwing.
    while (select {
          // Select is biased toward earlier clauses, so when several are ready at once, a
          // disconnection wins over pending MTU updates, data or messages.
          connection.onDisconnection.onAwait {
            throw BleError(Event.DISCONNECTED, status = it)
          }
          negotiatedConnection.mtuChannel.onReceive {
            // The received MTU is read as an unsigned 8-bit value before it is published.
            events.publishMtu(it.asUint8())
            true
          }
          negotiatedConnection.dataChannel.onReceive {
            events.publishData(it.value)
            true
          }
          sendMessageChannel.onReceive { sendMessage ->
            when (sendMessage) {
              is WriteData -> withTimeout(executionEnv.defaultTimeoutMs) {
                connection.writeCharacteristic(dataWriteCharacteristic.withValue(sendMessage.data))
              }
              is ReadAckVector -> {
                val result = withTimeout(executionEnv.defaultTimeoutMs) {
                  connection.readLcrCharacteristic(UUID_CHARACTERISTIC_READ_ACK_VECTOR)
                      .asUint16()
                }
                // Completing the deferred hands the 16-bit ack vector back to the requester. If
                // the read times out, it is never completed here.
                sendMessage.result.complete(result)
              }
              is ReadMtu -> {
                val result = withTimeout(executionEnv.defaultTimeoutMs) {
                  connection.readLcrCharacteristic(UUID_CHARACTERISTIC_READ_MTU)
                      .asUint8()
                }
                sendMessage.result.complete(result)
              }
              is ForgetBond -> withTimeout(executionEnv.defaultTimeoutMs) {
                connection.writeCharacteristic(controlCharacteristic.withValue(FORGET_BOND.value()))
              }
              is ReadConnInterval -> {
                val connInterval = withTimeout(executionEnv.defaultTimeoutMs) {
                  connection.readLcrCharacteristic(R12Gatt.UUID_CHARACTERISTIC_READ_CONN_INTERVAL)
                      .asUint16()
                }
                // Unlike the other reads, the connection interval goes out through the events
                // object rather than a reply to the sender.
                events.publishConnectionInterval(connInterval)
              }
            }
            // Every clause that returns gives true, so the empty while body repeats until a clause
            // throws.
            true
          }

        }) {
    }
  }
}
