package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderOutput

/**
 * Sends [FeatureOutput] messages to the POS as [ReaderPayload]s for
 * [cardreaderId] using [messenger].
 */
private class PosSender<FeatureOutput : ReaderOutput>(
  val cardreaderId: CardreaderConnectionId,
  val messenger: RealCardreaderMessenger
) : SendsToPos<FeatureOutput> {
  override fun sendResponseToPos(message: FeatureOutput) {
    // Wraps each output with this sender's fixed cardreaderId, so features never supply the id
    // themselves.
    messenger.sendResponseToPos(ReaderPayload(cardreaderId = cardreaderId, message = message))
  }
}
