package com.squareup.cdx.payment

import com.squareup.cardreaders.Cardreader.Connected.ConnectedSmart

/**
 * Every state after WaitingToStart carries the smart reader it concerns. Only
 * WaitingForCardRemoval omits cardPresent, since a card is still inserted.
 */
sealed class EmvState() {
  // Initial state, the EMV interaction has not started yet.
  object WaitingToStart : EmvState()

  // The EMV interaction has started, there may or may not be a card currently presented.
  data class Started(
    val cardreader: ConnectedSmart,
    val cardPresent: Boolean
  ) : EmvState()

  // The EMV interaction is being cancelled, there may or may not be a card currently presented.
  data class Cancelling(
    val cardreader: ConnectedSmart,
    val cardPresent: Boolean
  ) : EmvState()

  // Payment is finished, now we're waiting for the card to be removed.
  data class WaitingForCardRemoval(
    val cardreader: ConnectedSmart
  ) : EmvState()
}
