/*
 * Models a card swipe's outcome: failure, or success carrying swipe data whose track data is
 * decoded from Base64 once, on first access.
 */
package com.squareup.cdx.payment

import com.squareup.cardreader.CardDescription
import com.squareup.util.Base64

sealed class SwipeEvent {
  data class SuccessfulSwipe(
    val cardSwipeData: CardSwipeData,
    val cardDescription: CardDescription
  ) : SwipeEvent() {
    val cardData: ByteArray by lazy { Base64.decode(cardSwipeData.card.trackData, 2) }
  }

  object FailedSwipe : SwipeEvent()
}
