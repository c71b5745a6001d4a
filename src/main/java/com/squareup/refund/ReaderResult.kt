/*
 * Holds the outcome of a contactless refund read. It is either a successful authorization with the
 * reader type and its bytes, or a failure with the messages to show.
 */
package com.squareup.refund

import com.squareup.protos.client.bills.CardData
import shadow.okio.ByteString

data class ReaderResult(
  val success: Boolean,
  val readerType: CardData.ReaderType,
  val authorizationBytes: ByteString,
  val messageResources: CardPresentRefundMessageResources
) {
  companion object {
    @JvmStatic
    fun authorizationOf(
      readerType: CardData.ReaderType,
      authorizationByteArray: ByteArray
    ): ReaderResult {
      return ReaderResult(
        success = true,
        readerType = readerType,
        authorizationBytes = ByteString.of(*authorizationByteArray),
        messageResources = CardPresentRefundMessageResources.empty()
      )
    }

    @JvmStatic
    fun errorOf(messageResources: CardPresentRefundMessageResources): ReaderResult {
      // Failures carry reader type UNKNOWN and empty bytes, so callers must check success before
      // using the authorization.
      return ReaderResult(
        success = false,
        readerType = CardData.ReaderType.UNKNOWN,
        authorizationBytes = ByteString.EMPTY,
        messageResources = messageResources
      )
    }
  }
}
