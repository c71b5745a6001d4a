/*
 * Decides, each time it is subscribed to, whether a contactless refund can start, and turns the
 * outcome into one refund event. It checks the reader and any inserted card, then starts the
 * refund or waits for the reader's first event.
 */
package com.squareup.refund

import com.squareup.protos.common.Money
import io.reactivex.Single
import org.reactivestreams.Publisher
import shadow.com.squareup.workflow.rx2.PublisherWorker

/**
 * Starts a refund request on the contactless readers and emits the first reader event.
 */
internal class RealCardPresentRefundWorkflowContactlessPayment(
  private val workflow: RealCardPresentRefundWorkflow,
  private val refundMoney: Money
) : PublisherWorker<CardPresentRefundEvent>() {

  override fun runPublisher(): Publisher<out CardPresentRefundEvent> {
    // Defer runs the checks on each subscription, not when the worker is built. Whatever event
    // wins, all contactless reader payments are cancelled when it arrives, and it is then emitted
    // as a one-item Flowable.
    return Single.defer {
      when {
        // The checks run in order, so an unusable reader fails before any card check or refund
        // start.
        !workflow.nfcProcessor.canUseContactlessReader() ->
          Single.just<CardPresentRefundEvent>(CardPresentRefundEvent.FatalError())

        workflow.cardReaderHubUtils.isCardInsertedOnAnyContactlessReader() ->
          Single.just<CardPresentRefundEvent>(
              CardPresentRefundEvent.RetryableErrorEvent(
                  CardPresentRefundMessageResources.ofRemoveCard()
              )
          )
        // This is reached only with no card inserted. Starting the refund here is a side effect,
        // and a false result becomes a fatal error.
        !workflow.startRefundRequestOnReaders(refundMoney.amount) ->
          Single.just<CardPresentRefundEvent>(CardPresentRefundEvent.FatalError())
        else ->
          workflow.readerEventChannel.readerEvents().firstOrError()
      }.doOnSuccess { workflow.nfcProcessor.cancelPaymentOnAllContactlessReaders() }
    }.toFlowable()
  }
}
