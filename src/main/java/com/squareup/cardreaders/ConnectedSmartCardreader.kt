/*
 * Holds a connected smart reader as an immutable data snapshot. Readiness for each payment method
 * is derived at construction from the readiness state and the reader's feature support. Outbound
 * commands go onto a relay passed in by the creator.
 */
package com.squareup.cardreaders

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput
import com.squareup.cardreaders.Cardreader.Connected.ConnectedSmart
import io.reactivex.Observable

internal data class ConnectedSmartCardreader(
  override val identifier: CardreaderIdentifier,
  override val type: CardreaderType,
  override val messages: Observable<PaymentFeatureOutput>,
  private val outboundMessages: PublishRelay<ReaderInput>,
  private val readyState: Readiness,
  private val features: CardreaderFeatures,
  override val serialNumber: String,
  override val firmwareVersion: String,
  override val fwupState: FirmwareUpdateReadiness,
  override val cardInserted: Boolean,
  override val batteryState: BatteryState,
  override val tamperState: TamperState
) : ConnectedSmart() {
  /**
   * This is derived in the constructor, so copy() with a new readyState or features recomputes it.
   * The fields are, in order: dips, taps, swipes and TMN taps.
   */
  override val paymentReadiness: PaymentReadiness = PaymentReadiness(
      readinessFor(readyState, features.supportsEmvDips),
      readinessFor(readyState, features.supportsEmvTaps),
      readinessFor(readyState, features.supportsSwipes),
      readinessFor(readyState, features.supportsTmnTaps)
  )

  override fun identify() {
    // Identify shares the payment messages' relay, so subscribers see both in the order they were
    // sent.
    outboundMessages.accept(ReaderInput.UserInteractionFeatureMessage.Identify)
  }

  override fun sendMessage(message: PaymentFeatureMessage) {
    // A PublishRelay delivers only to current subscribers, so a message sent before anyone
    // subscribes is lost.
    outboundMessages.accept(message)
  }
}
