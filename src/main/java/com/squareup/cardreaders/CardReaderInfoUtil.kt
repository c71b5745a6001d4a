/*
 * Maps a CardReaderInfo's reader type to a BLE, internal or audio CardreaderIdentifier with a
 * default display name, and returns null for reader types it does not handle.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardReaderInfo
import com.squareup.protos.client.bills.CardData

const val R12_NAME = "Square Reader"
const val X2_NAME = "Square Register"
const val T2_NAME = "Square Terminal"
const val R6_NAME = "Chip Reader"
const val R4_NAME = "Headset Reader"

fun CardReaderInfo.getCardReaderIdentifier(): CardreaderIdentifier? {
  return when (readerType) {
    CardData.ReaderType.R12 -> {
      // An R12 without an address makes the whole function return null; a missing reader name
      // falls back to R12_NAME.
      CardreaderIdentifier.BleCardreaderIdentifier(address = address ?: return null, cardreaderName = readerName ?: R12_NAME)
    }
    CardData.ReaderType.X2 -> {
      CardreaderIdentifier.InternalCardreaderIdentifier(cardreaderName = X2_NAME)
    }
    CardData.ReaderType.T2 -> {
      CardreaderIdentifier.InternalCardreaderIdentifier(cardreaderName = T2_NAME)
    }
    CardData.ReaderType.R6 -> {
      CardreaderIdentifier.AudioCardreaderIdentifier(cardreaderName = R6_NAME)
    }
    CardData.ReaderType.UNKNOWN -> {
      // UNKNOWN is treated as an audio reader named R4_NAME.
      CardreaderIdentifier.AudioCardreaderIdentifier(cardreaderName = R4_NAME)
    }
    else -> {
      null
    }
  }
}
