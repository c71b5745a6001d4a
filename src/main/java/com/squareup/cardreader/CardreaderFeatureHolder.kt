/*
 * Routes each input message for one card reader connection to the backend or feature that handles
 * it, and tears all of them down. sendToMessageHandler picks a handler by the message's subtype
 * and passes a context along with it: the card reader feature for audio backend messages, null for
 * the rest. Once resetAllFeatures has run, sends that check the flag afterwards return a Failure
 * wrapping the input and never reach a handler.
 */
package com.squareup.cardreader

import com.squareup.cardreader.FeatureHolderFactory.BackendHolder
import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import shadow.timber.log.Timber

data class CardreaderFeatureHolder(
  val cardreaderId: CardreaderConnectionId,
  val timerApi: TimerApiV2,
  val cardReaderFeature: CardReaderFeatureV2,
  val backend: BackendHolder,
  val powerFeature: PowerFeatureV2,
  val systemFeature: SystemFeatureV2,
  val tamperFeature: TamperFeatureV2,
  val paymentFeature: PaymentFeatureV2,
  val eventLogFeature: EventLogFeatureV2,
  val secureSessionFeature: SecureSessionFeatureV2,
  val firmwareUpdateFeature: FirmwareUpdateFeatureV2,
  val coreDumpFeature: CoreDumpFeatureV2,
  val userInteractionFeature: UserInteractionFeatureV2,
  val secureTouchFeature: SecureTouchFeatureV2
) {
  /**
   * Volatile so a reset on one thread is seen by sends on other threads; it is set once and never
   * cleared.
   */
  @Volatile
  private var tornDown = false

  fun sendToMessageHandler(message: ReaderMessage.ReaderInput): ReaderOutput {
    if (tornDown) {
      return ReaderOutput.Failure(message)
    }
    return mapMessageToHandler(message).handleMessage(message, mapMessageToContext(message))
  }

  /**
   * Only audio backend messages get a context; every other handler receives null.
   */
  private fun mapMessageToContext(input: ReaderInput): Any? {
    return when(input) {
      is ReaderInput.AudioBackendMessage -> cardReaderFeature
      else -> null
    }
  }

  private fun mapMessageToHandler(message: ReaderMessage.ReaderInput)
      : ReaderMessageHandler<ReaderInput, Any, ReaderOutput> {
    return when (message) {
      is ReaderInput.AudioBackendMessage -> (backend as BackendHolder.Audio).audioBackend
      is ReaderInput.BleBackendMessage -> (backend as BackendHolder.Ble).bleBackend
      is ReaderInput.CardReaderFeatureMessage -> cardReaderFeature
      is ReaderInput.SystemFeatureMessage -> systemFeature
      is ReaderInput.PowerFeatureMessage -> powerFeature
      is ReaderInput.TamperFeatureMessage -> tamperFeature
      is ReaderInput.PaymentFeatureMessage -> paymentFeature
      is ReaderInput.EventLogFeatureMessage -> eventLogFeature
      is ReaderInput.SecureSessionFeatureMessage -> secureSessionFeature
      is ReaderInput.FirmwareUpdateFeatureMessage -> firmwareUpdateFeature
      is ReaderInput.CoreDumpFeatureMessage -> coreDumpFeature
      is ReaderInput.UserInteractionFeatureMessage -> userInteractionFeature
      is ReaderInput.SecureTouchFeatureMessage -> secureTouchFeature
      is Lifecycle -> object : ReaderMessageHandler<ReaderInput, Any, ReaderOutput> {
        override fun handleMessage(message: ReaderInput, context: Any?): ReaderOutput {
          throw UnsupportedOperationException(
              "Invalid routing of Lifecycle message to feature handlers!")
        }
      }
    } as ReaderMessageHandler<ReaderInput, Any, ReaderOutput>
  }

  fun resetAllFeatures() {
    // The flag is set before any reset, so sends arriving during teardown already fail instead of
    // reaching a half-reset feature.
    tornDown = true
    Timber.d("resetAllFeatures")
    coreDumpFeature.resetIfInitilized()
    paymentFeature.resetIfInitilized()
    eventLogFeature.resetIfInitilized()
    firmwareUpdateFeature.resetIfInitilized()
    powerFeature.resetIfInitilized()
    systemFeature.resetIfInitilized()
    tamperFeature.resetIfInitilized()
    userInteractionFeature.resetIfInitilized()
    secureSessionFeature.resetIfInitilized()
    secureTouchFeature.resetIfInitilized()
    cardReaderFeature.resetIfInitilized()
    backend.resetIfInitilized()
    timerApi.resetIfInitilized()
  }
}
