/*
 * Pairs a card reader identifier with an integer from a shared counter, which the synchronized
 * factory hands out as 0, 1, 2 and so on.
 */
package com.squareup.cardreader

import com.squareup.cardreaders.CardreaderIdentifier

data class CardreaderConnectionId(
  val id: Int,
  val cardreaderIdentifier: CardreaderIdentifier
) {
  companion object {
    var nextId = 0

    @Synchronized
    fun getNextId(cardreaderIdentifier: CardreaderIdentifier): CardreaderConnectionId {
      return CardreaderConnectionId(nextId++, cardreaderIdentifier)
    }
  }
}
