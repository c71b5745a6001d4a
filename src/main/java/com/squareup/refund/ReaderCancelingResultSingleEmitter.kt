package com.squareup.refund

import com.squareup.ui.NfcProcessor
import io.reactivex.SingleEmitter
import java.util.concurrent.atomic.AtomicBoolean

/** Stops readers whenever its [SingleEmitter] is cancelled or emits. */
internal class ReaderCancelingResultSingleEmitter(
  private val nfcProcessor: NfcProcessor,
  private val emitter: SingleEmitter<ReaderResult>
) : CardPresentRefundEventHandler {

  /** Set once the readers have been stopped. */
  private val stopped = AtomicBoolean(false)

  init {
    // Disposing the Single also stops the readers, not only a result or an error.
    emitter.setCancellable { finallyFinishWithReaders() }
  }

  override fun onReaderError(throwable: Throwable) {
    // Readers are stopped before the error is delivered, so a terminal event never leaves them
    // running.
    finallyFinishWithReaders()
    emitter.onError(throwable)
  }

  override fun onReaderResult(refundResult: ReaderResult) {
    finallyFinishWithReaders()
    emitter.onSuccess(refundResult)
  }

  private fun finallyFinishWithReaders() {
    // To track whether we're done with the readers, we use an atomic boolean
    // to track whether we've made the finishing call to the nfcProcessor.
    // Once that boolean has been set, subsequent calls to stop continue via
    // the emitter but do not call back down into the reader.
    if (!stopped.getAndSet(true)) {
      nfcProcessor.cancelPaymentOnAllContactlessReaders()
    }
  }
}
