/*
 * Keeps two separate streams: each event pushed through onReaderResult or onPinEvent goes only to
 * the current subscribers of readerEvents or pinEvents.
 */
package com.squareup.refund

import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

import javax.inject.Inject

/**
 * Relays reader and PIN events of a card present refund to their subscribers.
 */
class CardPresentRefundEventChannel @Inject constructor() : CardPresentRefundEvents {
  /**
   * A PublishRelay holds no past value and never terminates, so events sent before anyone
   * subscribes are lost.
   */
  private val readerEvents: PublishRelay<CardPresentRefundEvent> = PublishRelay.create()
  private val pinEvents: PublishRelay<RefundPinEvent> = PublishRelay.create()

  override fun readerEvents(): Observable<CardPresentRefundEvent> {
    return readerEvents
  }

  override fun pinEvents(): Observable<RefundPinEvent> {
    return pinEvents
  }

  override fun onReaderResult(refundResult: CardPresentRefundEvent) {
    readerEvents.accept(refundResult)
  }

  override fun onPinEvent(pinEvent: RefundPinEvent) {
    pinEvents.accept(pinEvent)
  }
}
