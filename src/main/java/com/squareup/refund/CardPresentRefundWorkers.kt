package com.squareup.refund

import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.CardReaderListeners
import com.squareup.cardreader.EmvListener
import com.squareup.cardreader.PaymentCompletionListener
import com.squareup.cardreader.PinRequestListener
import com.squareup.cardreader.dipper.EmvCardInsertRemoveProcessor
import com.squareup.cardreader.ui.api.EmvDipScreenHandler
import com.squareup.securetouch.CurrentSecureTouchMode
import com.squareup.securetouch.SecureTouchEventForwarding
import com.squareup.ui.NfcProcessor
import com.squareup.ui.NfcProcessor.NfcAuthDelegate
import com.squareup.ui.NfcProcessor.NfcErrorHandler
import com.squareup.ui.NfcProcessor.NfcListenerOverrider
import com.squareup.ui.registerNfcAuthDelegateLifecycleWorker
import com.squareup.ui.registerNfcErrorHandlerLifecycleWorker
import com.squareup.ui.registerNfcListenerDelegateLifecycleWorker
import com.squareup.util.rx2.Flowables
import io.reactivex.BackpressureStrategy
import javax.inject.Inject
import org.reactivestreams.Publisher
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.rx2.PublisherWorker

/**
 * Workers used by the card present refund workflow.
 */
class CardPresentRefundWorkers @Inject constructor(
  private val nfcProcessor: NfcProcessor,
  private val cardReaderListeners: CardReaderListeners,
  private val emvDipScreenHandler: EmvDipScreenHandler,
  private val secureTouchEventForwarding: SecureTouchEventForwarding,
  private val currentSecureTouchMode: CurrentSecureTouchMode
) {
  /**
   * When stopped, cancels payments on all contactless readers and resets the secure touch mode.
   */
  internal fun teardownWorker() = object : LifecycleWorker() {
    // Runs when the workflow stops this worker, so an unfinished contactless payment is cancelled
    // and the secure touch mode does not leak past the flow.
    override fun onStopped() {
      nfcProcessor.cancelPaymentOnAllContactlessReaders()
      currentSecureTouchMode.reset()
    }
  }

  /**
   * Registers an NfcAuthDelegate with the [NfcProcessor] while this worker runs.
   */
  internal fun registerNfcAuthDelegateWorker(
    nfcAuthDelegate: NfcAuthDelegate
  ): LifecycleWorker {
    return registerNfcAuthDelegateLifecycleWorker(nfcProcessor, nfcAuthDelegate)
  }

  /**
   * Registers an NfcErrorHandler for handling Contactless errors via this workflow.
   */
  fun registerNfcErrorHandlerWorker(
    nfcErrorHandler: NfcErrorHandler
  ): LifecycleWorker {
    return registerNfcErrorHandlerLifecycleWorker(nfcProcessor, nfcErrorHandler)
  }

  /**
   * Registers a [CardReaderListeners.paymentCompletionListener].
   */
  internal fun registerNfcListenerOverriderWorker(paymentCompletionListener: PaymentCompletionListener) =
    registerNfcListenerDelegateLifecycleWorker(nfcProcessor, object : NfcListenerOverrider {
      // Assigns the shared listener slot. Any earlier listener is overwritten until the matching
      // unset.
      override fun setPaymentCompletionListener() {
        cardReaderListeners.paymentCompletionListener = paymentCompletionListener
      }

      override fun unsetPaymentCompletionListener() {
        // Only unset the listener if it is still ours, so that a listener set by someone else
        // is left in place.
        if (cardReaderListeners.paymentCompletionListener == paymentCompletionListener) {
          cardReaderListeners.unsetPaymentCompletionListener()
        }
      }
    })

  /**
   * Registers a [pinRequestListener] as the [CardReaderListeners.pinRequestListener] on worker
   * start, and unsets that listener when this worker is stopped.
   */
  internal fun registerPinListenerLifeycleWorker(pinRequestListener: PinRequestListener) =
    object : LifecycleWorker() {
      override fun onStarted() {
        cardReaderListeners.pinRequestListener = pinRequestListener
      }

      override fun onStopped() {
        // The listener is cleared only if it is still this one, so a listener installed later by
        // another component survives this worker stopping.
        if (cardReaderListeners.pinRequestListener == pinRequestListener) {
          cardReaderListeners.unsetPinRequestListener()
        }
      }
    }

  /**
   * Registers an [emvListener] as the [CardReaderListeners.emvListener] on worker
   * start, and unsets that listener when this worker is stopped.
   */
  internal fun registerEmvListenerLifecycleWorker(emvListener: EmvListener) =
    object : LifecycleWorker() {
      override fun onStarted() {
        cardReaderListeners.emvListener = emvListener
      }

      override fun onStopped() {
        // This compares by identity, so only this exact instance is unset on stop.
        if (cardReaderListeners.emvListener === emvListener) {
          cardReaderListeners.unsetEmvListener()
        }
      }
    }

  /**
   * Watches for card insert and remove events.
   */
  internal fun emvInsertRemoveWorker(): Worker<EmvInsertRemoveEvent> =
    object : PublisherWorker<EmvInsertRemoveEvent>() {
      // LATEST keeps only the newest undelivered event when the consumer is slow. A quick insert
      // then remove may arrive as just Removed.
      override fun runPublisher(): Publisher<out EmvInsertRemoveEvent> =
        Flowables.create<EmvInsertRemoveEvent>(BackpressureStrategy.LATEST) { emitter ->
          val processor = object : EmvCardInsertRemoveProcessor {
            override fun processEmvCardInserted(cardReaderInfo: CardReaderInfo) {
              emitter.onNext(EmvInsertRemoveEvent.Inserted)
            }

            override fun processEmvCardRemoved(cardReaderInfo: CardReaderInfo) {
              emitter.onNext(EmvInsertRemoveEvent.Removed)
            }
          }

          // The processor is registered only while there is a subscriber.
          emvDipScreenHandler.addEmvCardInsertRemoveProcessor(processor)
          // It is removed when the subscription is cancelled, so it never outlives the worker.
          emitter.setCancellable {
            emvDipScreenHandler.removeEmvCardInsertRemoveProcessor(processor)
          }
        }

      // Every call returns an instance of the same anonymous class, so a new instance counts as
      // the running one and the subscription is not restarted.
      override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean =
        otherWorker::class == this::class
    }

  enum class EmvInsertRemoveEvent {
    Inserted,
    Removed
  }

  /**
   * Secure touch events are forwarded only between this worker's start and stop.
   */
  internal fun secureTouchEvents() = object : LifecycleWorker() {
    override fun onStarted() {
      secureTouchEventForwarding.startForwardingEvents()
    }

    override fun onStopped() {
      secureTouchEventForwarding.stopForwardingEvents()
    }
  }
}
