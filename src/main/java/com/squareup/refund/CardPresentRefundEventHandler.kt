package com.squareup.refund

/**
 * The objects that process reader events.
 * */
interface CardPresentRefundEventHandler {
  /**
   * The reader reports success through onReaderResult and failure through onReaderError.
   */
  fun onReaderResult(result: ReaderResult)

  fun onReaderError(throwable: Throwable)
}
