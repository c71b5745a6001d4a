package com.squareup.refund

import io.reactivex.Observable

/**
 * Collection for events such as PIN and Reader
 * */
interface CardPresentRefundEvents {
  /**
   * In CardPresentRefundEventChannel, onReaderResult feeds readerEvents and onPinEvent feeds
   * pinEvents.
   */
  fun readerEvents(): Observable<CardPresentRefundEvent>

  fun pinEvents(): Observable<RefundPinEvent>

  fun onReaderResult(refundResult: CardPresentRefundEvent)

  fun onPinEvent(pinEvent: RefundPinEvent)
}
