/*
 * Extension helpers that look up a reader in a state stream and build a BLE identifier from a
 * wireless connection.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.WirelessConnection
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import io.reactivex.Observable

/**
 * Blocks until the stream emits, then returns null if no reader has this identifier.
 */
fun Observable<Cardreaders.CardreadersState>.getCardreader(cardreaderIdentifier: CardreaderIdentifier): Cardreader? {
  return this.blockingFirst().allCardreaders
      .firstOrNull { it.identifier == cardreaderIdentifier }
}

fun WirelessConnection.asCardreaderIdentifier(): BleCardreaderIdentifier {
  // A connection with no name gets the fixed name "Square Reader".
  return BleCardreaderIdentifier(this.address, this.name ?: "Square Reader")
}
