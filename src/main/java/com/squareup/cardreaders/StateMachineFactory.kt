/*
 * Builds a StateMachineV2 for a given BLE card reader identifier.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ble.StateMachineV2

interface StateMachineFactory {
  fun create(cardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier): StateMachineV2
}
