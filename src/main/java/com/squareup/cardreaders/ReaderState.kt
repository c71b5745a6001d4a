/*
 * Represents a card reader as one closed set of states: waiting on a connection status,
 * initializing over a messenger and connection id, or initialized as a magstripe or smart reader.
 * Because the hierarchy is sealed, `when` matches can be exhaustive without an else branch.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.SingleCardreaderMessenger
import io.reactivex.Observable

sealed class ReaderState {
  data class WaitingForConnection(
    val connectionStatus: CardreaderConnectionStatus
  ) : ReaderState()

  data class InitializingReader(
    val lcrFeatureWorkflow: LcrFeatureWorkflow,
    val readerMessenger: SingleCardreaderMessenger,
    val connectionId: CardreaderConnectionId
  ) : ReaderState()

  /**
   * Abstract members let callers read features, reader type and the LCR workflow from either
   * initialized variant without first checking which one it is.
   */
  sealed class ReaderInitialized : ReaderState() {
    abstract val features: CardreaderFeatures
    abstract val lcrFeatureWorkflow: LcrFeatureWorkflow
    abstract val readerType: CardreaderType

    /**
     * Holds no messenger or payment stream, so code needing them must match
     * SmartReaderInitialized.
     */
    data class MagstripeReaderInitialized(
      override val readerType: CardreaderType,
      override val features: CardreaderFeatures,
      override val lcrFeatureWorkflow: LcrFeatureWorkflow
    ) : ReaderInitialized()

    data class SmartReaderInitialized(
      override val readerType: CardreaderType,
      override val features: CardreaderFeatures,
      override val lcrFeatureWorkflow: LcrFeatureWorkflow,
      val readinessWorkflow: ReaderReadinessWorkflow,
      val paymentFeatureMessages: Observable<ReaderMessage.ReaderOutput.PaymentFeatureOutput>,
      val readerMessenger: SingleCardreaderMessenger,
      val readerStatusWorkflow: ReaderStatusWorkflow,
      val tamperState: TamperState
    ) : ReaderInitialized()
  }
}
