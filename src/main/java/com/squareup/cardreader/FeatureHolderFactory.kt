/*
 * Builds the full set of feature objects for one card reader connection when a CreateFeatures
 * lifecycle message arrives. The message type picks the transport backend, whose pointer provider
 * goes into CardReaderFeatureV2. That card reader feature is then passed to every other feature as
 * its reader pointer provider. Each feature gets its own PosSender built from the same connection
 * id and messenger.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures.CreateAudioFeatures
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures.CreateBleFeatures
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures.CreateInternalFeatures
import com.squareup.cardreader.ble.BleBackendV2
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_comms_backend_api_t
import com.squareup.ms.MinesweeperTicket
import com.squareup.wavpool.swipe.AudioBackendV2

internal class FeatureHolderFactory {

  fun create(
    cardreaderId: CardreaderConnectionId,
    messenger: RealCardreaderMessenger,
    message: CreateFeatures,
    canConnectToBleDevices: Boolean,
    minesweeperTicket: MinesweeperTicket,
    delegateProvider: LegacyDelegateProvider
  ): CardreaderFeatureHolder {
    // One timer instance is shared: the audio backend and CardReaderFeatureV2 get the same object,
    // and the holder keeps it too.
    val timerApi = TimerApiV2()

    // The when has no else branch, so a new CreateFeatures subtype needs its own case here before
    // this compiles. The BLE and audio cases wrap a V2 backend that sends to the POS, while the
    // internal case builds no transport backend.
    val backendHolder = when (message) {
      CreateBleFeatures -> BackendHolder.Ble(
          BleBackendV2(PosSender(cardreaderId, messenger))
      )
      is CreateAudioFeatures -> BackendHolder.Audio(
          AudioBackendV2(PosSender(cardreaderId, messenger), timerApi)
      )
      CreateInternalFeatures -> BackendHolder.Internal()
    }

    // This is built before the other features because each of them takes it as its reader pointer
    // provider.
    val cardReaderFeature =
      CardReaderFeatureV2(PosSender(cardreaderId, messenger), timerApi, backendHolder.pointerProvider())

    // The delegate is looked up on every call, not captured now, and always by this reader's
    // identifier; the result may be null.
    val singleReaderLegacyDelegateProvider = object : SingleReaderLegacyDelegateProvider {
      override fun delegate(): PaymentFeature? {
        return delegateProvider.delegate(cardreaderId.cardreaderIdentifier)
      }
    }

    return CardreaderFeatureHolder(
        cardreaderId = cardreaderId,
        timerApi = timerApi,
        cardReaderFeature = cardReaderFeature,
        backendHolder = backendHolder,
        systemFeature = SystemFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature
        ),
        powerFeature = PowerFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature
        ),
        tamperFeature = TamperFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature
        ),
        paymentFeature = PaymentFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature,
            singleReaderLegacyDelegateProvider
        ),
        eventLogFeature = EventLogFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature
        ),
        secureSessionFeature = SecureSessionFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature,
            canConnectToBleDevices,
            minesweeperTicket
        ),
        firmwareUpdateFeature = FirmwareUpdateFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature
        ),
        coreDumpFeature = CoreDumpFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature
        ),
        secureTouchFeature = SecureTouchFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature
        ),
        userInteractionFeature = UserInteractionFeatureV2(
            PosSender(cardreaderId, messenger),
            cardReaderFeature
        )
    )
  }

  /**
   * Lets the holder reset whichever backend was built without knowing its kind; the Ble and Audio
   * variants pass the reset on to their backend.
   */
  sealed class BackendHolder : CanReset {
    abstract fun pointerProvider(): BackendPointerProvider

    data class Ble(val bleBackend: BleBackendV2) : BackendHolder() {
      override fun pointerProvider() = bleBackend

      override fun resetIfInitilized() {
        bleBackend.resetIfInitilized()
      }
    }

    data class Audio(val audioBackend: AudioBackendV2) : BackendHolder() {
      override fun pointerProvider() = audioBackend

      override fun resetIfInitilized() {
        audioBackend.resetIfInitilized()
      }
    }

    class Internal : BackendHolder() {
      override fun pointerProvider() = object : BackendPointerProvider {
        override fun backendPointer(): SWIGTYPE_p_cr_comms_backend_api_t {
          // The pointer provider object itself can be created, but asking it for the pointer fails
          // with IllegalStateException.
          throw IllegalStateException("No pointer for internal backend!")
        }
      }

      override fun resetIfInitilized() {
        // do nothing
      }
    }
  }
}
