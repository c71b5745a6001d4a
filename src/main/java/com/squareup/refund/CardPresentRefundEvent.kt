package com.squareup.refund

import com.squareup.protos.client.bills.CardData

/**
 * Reader outcomes during a refund. It is sealed, so a when-expression over it must cover every
 * case.
 */
sealed class CardPresentRefundEvent {

  object Restart : CardPresentRefundEvent()

  object Cancel : CardPresentRefundEvent()

  /**
   * Sent when the reader has authorized the refund.
   *
   * @param readerType The type of reader used to read the card (e.g. contactless vs. contact chip).
   * @param authorizationByteArray The authorization data from the reader, as a byte array.
   */
  data class Authorized(
    val readerType: CardData.ReaderType,
    val authorizationByteArray: ByteArray
  ) : CardPresentRefundEvent()

  /**
   * A fatal error.
   *
   * @param messageResources The messages to display; if not specified, a generic fatal error
   * message.
   */
  data class FatalError(
    val messageResources: CardPresentRefundMessageResources =
      CardPresentRefundMessageResources.fatalError()
  ) : CardPresentRefundEvent()

  /**
   * A milder error than [FatalError], after which the user may retry.
   *
   * @param messageResources The messages to display.
   */
  data class RetryableErrorEvent(
    val messageResources: CardPresentRefundMessageResources
  ) : CardPresentRefundEvent()
}
