/*
 * Forwards reader payment callbacks to the refund event handler. Each of the five outcomes here
 * (approved, reversed, declined, terminated, or terminated by a swipe) becomes a fatal refund
 * error. The card data, standard message and timings are not used.
 */
package com.squareup.refund

import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.PaymentCompletionListener
import com.squareup.cardreader.PaymentTimings
import com.squareup.cardreader.lcr.CrPaymentStandardMessage
import com.squareup.wavpool.swipe.SwipeEvents

class RealCardPresentRefundWorkflowPaymentCompletionListener(
  private val handler: CardPresentRefundEvents
) : PaymentCompletionListener {

  /**
   * Even an approval counts as fatal, so no payment outcome reported to this listener ends the
   * refund successfully.
   */
  override fun onPaymentApproved(
    cardReaderInfo: CardReaderInfo,
    encryptedCardData: ByteArray,
    standardMessage: CrPaymentStandardMessage,
    approvedOffline: Boolean,
    paymentTimings: PaymentTimings
  ) = handler.onReaderResult(CardPresentRefundEvent.FatalError())

  override fun onPaymentReversed(
    cardReaderInfo: CardReaderInfo,
    encryptedCardData: ByteArray,
    standardMessage: CrPaymentStandardMessage,
    paymentTimings: PaymentTimings
  ) = handler.onReaderResult(CardPresentRefundEvent.FatalError())

  override fun onPaymentDeclined(
    cardReaderInfo: CardReaderInfo,
    encryptedCardData: ByteArray,
    standardMessage: CrPaymentStandardMessage,
    paymentTimings: PaymentTimings
  ) = handler.onReaderResult(CardPresentRefundEvent.FatalError())

  /**
   * Termination brings no card data but is reported the same way as the outcomes above.
   */
  override fun onPaymentTerminated(
    cardReaderInfo: CardReaderInfo,
    standardMessage: CrPaymentStandardMessage,
    paymentTimings: PaymentTimings
  ) = handler.onReaderResult(CardPresentRefundEvent.FatalError())

  /**
   * A swipe that ends the reader payment also ends the refund with a fatal error rather than a
   * retryable one.
   */
  override fun onPaymentTerminatedDueToSwipe(
    cardReaderInfo: CardReaderInfo,
    swipe: SwipeEvents.SuccessfulSwipe
  ) = handler.onReaderResult(CardPresentRefundEvent.FatalError())
}
