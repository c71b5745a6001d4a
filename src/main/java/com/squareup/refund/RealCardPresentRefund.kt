/*
 * Runs a contactless refund on the NFC readers and turns the outcome into a single ReaderResult.
 * On subscription, requestContactlessRefund checks for a contactless reader, registers error,
 * authorization and payment-listener callbacks on the scope, and then starts the refund on all
 * contactless readers. Every callback reports through one ReaderCancelingResultSingleEmitter. That
 * emitter cancels the readers once and then completes the Single. Authorization data gives a
 * success, while reader errors and any payment completion give an error result. Reader timeouts
 * and newly added readers restart the refund with the same amount.
 */
package com.squareup.refund

import com.squareup.cardreader.CardReaderId
import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.CardReaderListeners
import com.squareup.cardreader.PaymentCompletionListener
import com.squareup.cardreader.PaymentTimings
import com.squareup.cardreader.lcr.CrPaymentStandardMessage
import com.squareup.protos.common.Money
import com.squareup.refund.CardPresentRefundMessageResources.Companion.fatalError
import com.squareup.refund.CardPresentRefundMessageResources.Companion.ofActionRequired
import com.squareup.refund.CardPresentRefundMessageResources.Companion.ofNfcCollision
import com.squareup.refund.CardPresentRefundMessageResources.Companion.ofTapAgain
import com.squareup.refund.CardPresentRefundMessageResources.Companion.ofTapNow
import com.squareup.refund.CardPresentRefundMessageResources.Companion.ofUnlockDevice
import com.squareup.ui.NfcAuthData
import com.squareup.ui.NfcProcessor
import com.squareup.ui.NfcProcessor.NfcAuthDelegate
import com.squareup.ui.NfcProcessor.NfcListenerOverrider
import com.squareup.ui.NfcProcessor.NfcStatusDisplay
import com.squareup.wavpool.swipe.SwipeEvents.SuccessfulSwipe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import javax.inject.Inject
import shadow.mortar.MortarScope

/**
 * RealCardPresentRefund passes down the refund request to NfcProcessor and transmits the response.
 * * If it cannot communicate with readers, it returns an error response.
 * * If the request is accepted, it waits for the readers' result.
 */
class RealCardPresentRefund private constructor(
  private val nfcProcessor: NfcProcessor,
  private val cardReaderListeners: CardReaderListeners,
  private val scope: MortarScope
) : CardPresentRefund {
  /**
   * Holds the injected reader dependencies and ties each refund to the MortarScope the caller
   * passes, which is where its callbacks are registered.
   */
  class Factory @Inject constructor(
    private val nfcProcessor: NfcProcessor,
    private val cardReaderListeners: CardReaderListeners
  ) : CardPresentRefundFactory {
    override fun cardPresentRefund(scope: MortarScope): RealCardPresentRefund {
      return RealCardPresentRefund(nfcProcessor, cardReaderListeners, scope)
    }
  }

  /**
   * Nothing runs until subscription, and each subscription repeats the reader check, the
   * registration and the start. Disposing the subscription cancels payment on all contactless
   * readers through the emitter's cancellable.
   */
  override fun requestContactlessRefund(refundMoney: Money): Single<ReaderResult> {
    return Single.create { emitter: SingleEmitter<ReaderResult> ->
      val eventHandler = ReaderCancelingResultSingleEmitter(nfcProcessor, emitter)

      // Anything thrown by the processor calls is routed to onReaderError, which stops the readers
      // before the Single fails.
      try {
        if (!nfcProcessor.canUseContactlessReader()) {
          // No reader, no refund.
          eventHandler.onReaderResult(
              ReaderResult.errorOf(CardPresentRefundMessageResources.fatalError())
          )
          // Returning here skips all registration, so a missing reader yields exactly one fatal
          // error result and nothing is left listening.
          return@create
        }

        // The listeners are registered before the refund starts, so callbacks that arrive right
        // after the start already have a handler.
        nfcProcessor.registerErrorListenerForScope(scope, nfcErrorHandler(eventHandler))
        nfcProcessor.registerNfcAuthDelegate(scope, nfcAuthDelegate(eventHandler))
        nfcProcessor.registerNfcListener(scope,
            nfcListenerOverrider(cardReaderListeners, eventHandler))

        // Only the amount field of refundMoney is sent to the readers. A false return ends the
        // refund with a fatal error.
        if (!startRefundRequestOnReaders(eventHandler, nfcProcessor,
                refundMoney.amount)) {
          // This shouldn't be possible b/c we've already checked
          // whether the contactless reader exists
          eventHandler.onReaderResult(
              ReaderResult.errorOf(CardPresentRefundMessageResources.fatalError())
          )
        }
      } catch (t: Throwable) {
        // Because onReaderError stops the readers first, a failure partway through registration
        // still leaves the readers cancelled.
        eventHandler.onReaderError(t)
      }
    }

  }
}

/**
 * Forwards contactless authorization data from the reader to the refund [handler].
 */
internal fun nfcAuthDelegate(handler: CardPresentRefundEventHandler) = object :
    NfcAuthDelegate {
  // Receiving authorization data is the successful end of a refund. It completes the Single with
  // success set to true, along with the reader type and the raw authorization bytes.
  override fun onNfcAuthorizationRequestReceived(data: NfcAuthData) {
    val readerType = data.cardReaderInfo.readerType
    val authorizationData = data.authorizationData
    handler.onReaderResult(ReaderResult.authorizationOf(readerType, authorizationData))
  }
}

/**
 * The result is whatever the processor returns for starting the refund, and callers treat false as
 * a fatal error. The restarting monitor gets the same handler and amount, so any later restart
 * reuses them.
 */
internal fun startRefundRequestOnReaders(
  handler: CardPresentRefundEventHandler,
  nfcProcessor: NfcProcessor,
  amount: Long
) = nfcProcessor.startRefundOnAllContactlessReadersWithAmount(
    amount, restartingMonitor(handler, nfcProcessor, amount))

/**
 * The existing status display is passed back in, so a restarted request keeps the same monitor and
 * can restart again on later timeouts.
 */
private fun restartRefundRequestOnReaders(
  nfcProcessor: NfcProcessor,
  amount: Long,
  nfcStatusDisplay: NfcStatusDisplay
) = nfcProcessor.startRefundOnAllContactlessReadersWithAmount(amount,
    nfcStatusDisplay)

// Restarts the refund request on all readers if any contactless reader times out,
// or a reader has been attached or reattached.
private fun restartingMonitor(
  handler: CardPresentRefundEventHandler,
  nfcProcessor: NfcProcessor,
  amount: Long
) = object : NfcStatusDisplay {
  // A timeout on any one reader restarts the request on all contactless readers. If that restart
  // returns false, the refund ends with a fatal error.
  override fun contactlessReaderTimedOut(cardReaderId: CardReaderId) {
    if (!restartRefundRequestOnReaders(nfcProcessor, amount, this)) {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }
  }

  override fun contactlessReaderReadyForPayment(cardReaderId: CardReaderId) {
    // do nothing for now
  }

  override fun contactlessReaderRemoved(cardReaderId: CardReaderId) {
    // do nothing for now
  }

  // An added reader triggers the same restart, so it joins the pending refund with the same amount
  // and the same failure handling.
  override fun contactlessReaderAdded(cardReaderId: CardReaderId) {
    if (!restartRefundRequestOnReaders(nfcProcessor, amount, this)) {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }
  }
}

/**
 * Maps each NFC error to an error ReaderResult. Only action required, unlock device, tap again,
 * collision and tap now get specific messages, and every other case uses fatalError. Each call
 * completes the Single through onReaderResult, so even a tap-again or tap-now prompt ends the
 * refund with that message.
 */
internal fun nfcErrorHandler(handler: CardPresentRefundEventHandler) =
  object : NfcProcessor.NfcErrorHandler {
    override fun handleInterfaceUnavailable() {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun handleTryAnotherCard() {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun handleActionRequired() {
      handler.onReaderResult(ReaderResult.errorOf(ofActionRequired()))
    }

    override fun handleUnlockDevice() {
      handler.onReaderResult(ReaderResult.errorOf(ofUnlockDevice()))
    }

    override fun handleProcessingError() {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun handleCardDeclined() {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun handleCardBlocked() {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun handleCardTapAgain() {
      handler.onReaderResult(ReaderResult.errorOf(ofTapAgain()))
    }

    override fun handleCollisionDetected() {
      handler.onReaderResult(ReaderResult.errorOf(ofNfcCollision()))
    }

    override fun handleLimitExceededTryAnotherCard() {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun handleLimitExceededInsertCard() {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun handleOnRequestTapCard() {
      handler.onReaderResult(ReaderResult.errorOf(ofTapNow()))
    }
  }

/**
 * Lets the processor swap in a payment completion listener tied to this refund's handler and
 * remove it later. Both calls delegate to cardReaderListeners.
 */
internal fun nfcListenerOverrider(
  cardReaderListeners: CardReaderListeners,
  handler: CardPresentRefundEventHandler
) = object : NfcListenerOverrider {
  // A new listener object is built on each set call, and each one reports to the same handler.
  override fun setPaymentCompletionListener() {
    cardReaderListeners.setPaymentCompletionListener(
        paymentCompletionListener(handler)
    )
  }

  override fun unsetPaymentCompletionListener() {
    cardReaderListeners.unsetPaymentCompletionListener()
  }
}

// Any payment completion during a refund is reported as a fatal error.
private fun paymentCompletionListener(handler: CardPresentRefundEventHandler) =
  object : PaymentCompletionListener {
    // The card data, message and timings are ignored, because only the fact that a payment
    // completed matters here.
    override fun onPaymentApproved(
      cardReaderInfo: CardReaderInfo,
      encryptedCardData: ByteArray,
      standardMessage: CrPaymentStandardMessage,
      approvedOffline: Boolean,
      paymentTimings: PaymentTimings
    ) {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun onPaymentReversed(
      cardReaderInfo: CardReaderInfo,
      encryptedCardData: ByteArray,
      standardMessage: CrPaymentStandardMessage,
      paymentTimings: PaymentTimings
    ) {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun onPaymentDeclined(
      cardReaderInfo: CardReaderInfo,
      encryptedCardData: ByteArray,
      standardMessage: CrPaymentStandardMessage,
      paymentTimings: PaymentTimings
    ) {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    override fun onPaymentTerminated(
      cardReaderInfo: CardReaderInfo,
      standardMessage: CrPaymentStandardMessage,
      paymentTimings: PaymentTimings
    ) {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }

    // A payment ended by a swipe is also treated as fatal, and the swipe data is discarded.
    override fun onPaymentTerminatedDueToSwipe(
      cardReaderInfo: CardReaderInfo,
      swipe: SuccessfulSwipe
    ) {
      handler.onReaderResult(ReaderResult.errorOf(fatalError()))
    }
  }
