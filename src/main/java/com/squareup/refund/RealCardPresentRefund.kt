package com.squareup.refund

import com.squareup.cardreader.CardReaderListeners
import com.squareup.protos.common.Money
import com.squareup.ui.NfcProcessor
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
  class Factory @Inject constructor(
    private val nfcProcessor: NfcProcessor,
    private val cardReaderListeners: CardReaderListeners
  ) : CardPresentRefundFactory {
    override fun cardPresentRefund(scope: MortarScope): RealCardPresentRefund {
      return RealCardPresentRefund(nfcProcessor, cardReaderListeners, scope)
    }
  }

  override fun requestContactlessRefund(refundMoney: Money): Single<ReaderResult> {
    // Nothing runs until subscription, and each subscription starts its own refund request on the
    // readers.
    return Single.create { emitter: SingleEmitter<ReaderResult> ->
      val eventHandler = ReaderCancelingResultSingleEmitter(nfcProcessor, emitter)

      try {
        if (!nfcProcessor.canUseContactlessReader()) {
          // No reader, no refund.
          eventHandler.onReaderResult(
              ReaderResult.errorOf(CardPresentRefundMessageResources.fatalError())
          )
          // The error result is already emitted, so no listeners are registered.
          return@create
        }

        // All three listeners are registered against scope before the request starts, so a reader
        // event cannot arrive unhandled.
        nfcProcessor.registerErrorListenerForScope(scope, eventHandler.nfcErrorHandler())
        nfcProcessor.registerNfcAuthDelegate(scope, eventHandler.nfcAuthDelegate())
        nfcProcessor.registerNfcListener(scope,
            cardReaderListeners.nfcListenerOverrider(eventHandler))

        if (!eventHandler.startRefundRequestOnReaders(nfcProcessor,
                refundMoney.amount)) {
          // This shouldn't be possible b/c we've already checked
          // whether the contactless reader exists
          eventHandler.onReaderResult(
              ReaderResult.errorOf(CardPresentRefundMessageResources.fatalError())
          )
        }
      } catch (t: Throwable) {
        // Any exception, including one from registering listeners, stops the readers and becomes
        // the Single's error.
        eventHandler.onReaderError(t)
      }
    }

  }
}
