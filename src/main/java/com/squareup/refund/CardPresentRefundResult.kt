/*
 * Models the three outcomes of a card-present refund attempt; each subclass reports a fixed Result
 * tag by default and carries only the data that outcome needs.
 */
package com.squareup.refund

import com.squareup.protos.client.bills.CardData
import shadow.okio.ByteString

sealed class CardPresentRefundResult(open val result: Result) {
  enum class Result {
    SUCCESS,
    ERROR,
    CANCELED
  }

  data class Success(
    override val result: Result = Result.SUCCESS,
    val readerType: CardData.ReaderType,
    val authorizationBytes: ByteString
  ) : CardPresentRefundResult(result)

  data class Error(
    override val result: Result = Result.ERROR,
    val messageResources: CardPresentRefundMessageResources
  ) : CardPresentRefundResult(result)

  /**
   * A singleton, because cancellation carries no data.
   */
  object Canceled : CardPresentRefundResult(Result.CANCELED)
}
