package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage
import io.reactivex.Observable

/**
 * Every state carries the reader's identifier, so a reader can be followed through Idle,
 * Searching, Connecting and Connected.
 */
sealed class Cardreader {

  /** Not doing anything. */
  data class Idle(override val identifier: CardreaderIdentifier) : Cardreader()

  /** Searching for any cardreaders. */
  data class Searching(override val identifier: CardreaderIdentifier) : Cardreader()

  /** Connecting to a cardreader. */
  data class Connecting(override val identifier: CardreaderIdentifier) : Cardreader()

  /** A cardreader that is connected. */
  sealed class Connected : Cardreader() {

    /**
     * @property paymentReadiness readiness of the checks required prior to processing a payment.
     */
    abstract val paymentReadiness: PaymentReadiness

    /**
     * @property type the [CardreaderType] of the currently connected cardreader
     */
    abstract val type: CardreaderType

    /**
     * The [Cardreader] is currently in magstripe mode. I.e. allowed to read swipe data.
     */
    data class ConnectedMagstripe(
      override val identifier: CardreaderIdentifier,
      override val type: CardreaderType
    ) : Connected() {

      /**
       * This is a fixed value for every magstripe reader: only bundled dependencies are ready. It
       * is outside the constructor, so it plays no part in data class equality.
       */
      override val paymentReadiness = PaymentReadiness(
          cardreaderCredentialsReadiness = Readiness.NotReady.NotConnected,
          requiredFwupReadiness = Readiness.NotReady.NotConnected,
          bundledDependencies = Readiness.Ready(),
          deviceProvisionedToBackgroundCardreader = Readiness.NotReady.NotConnected
      )

    }

    /**
     * A connected smart [Cardreader].
     */
    abstract class ConnectedSmart : Connected() {

      /**
       * Stream of payment feature outputs sent by smart cardreaders.
       */
      abstract val messages: Observable<ReaderMessage.ReaderOutput.PaymentFeatureOutput>

      /**
       * Whether or not there's a card sitting in the [Cardreader]
       */
      abstract val cardInserted: Boolean

      /**
       * Send a Payment Feature command to the [Cardreader]
       */
      abstract fun sendMessage(message: ReaderMessage.ReaderInput.PaymentFeatureMessage)

      /**
       * Send an identify command to the reader
       */
      abstract fun identify()

      /**
       * Serial number of the [Cardreader].
       */
      abstract val serialNumber: String

      /**
       * Firmware version of the [Cardreader].
       */
      abstract val firmwareVersion: String

      /**
       * A value indicating how charged a cardreader's battery is.
       */
      abstract val batteryState: BatteryState

      /**
       * Firmware update readiness of the cardreader.
       */
      abstract val fwupState: FirmwareUpdateReadiness

      /**
       * A value indicating how tamper-free the cardreader currently is.
       */
      abstract val tamperState: TamperState
    }
  }

  /**
   * Shared by all states, so code can key on the reader without matching on the state.
   */
  abstract val identifier: CardreaderIdentifier
}
