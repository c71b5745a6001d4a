/*
 * Models the events a card payment raises toward its caller as a sealed hierarchy, so callers can
 * match every case exhaustively with when. Requests ask for caller input or carry TMN and reader
 * output to show or play. Results end the payment by approval, termination, TMN completion or
 * cancellation. Fatal errors cover failing to start and the reader going away. CardPresenceChanged
 * belongs to none of these groups.
 */
package com.squareup.cdx.payment

import com.squareup.cardreader.CardDescription
import com.squareup.cardreader.PaymentAccountType
import com.squareup.cardreader.PaymentTiming
import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.TmnAudio
import com.squareup.cardreader.TmnMessage
import com.squareup.cardreader.TmnTransactionResult

/**
 * A [PaymentInteractionEvent] is raised when one of these things happen:
 *
 *  - when we need some input from the caller;
 *  - when we want to share some information and/or media with the caller; or
 *  - when the payment is complete
 *
 * [FatalError] and [Result] events are terminal.
 */
sealed class PaymentInteractionEvent {
  /**
   * Reports a card being inserted or removed; because it is neither a Result nor a FatalError,
   * isTerminal is false for it.
   */
  data class CardPresenceChanged(val present: Boolean) : PaymentInteractionEvent()

  sealed class Request : PaymentInteractionEvent() {

    object ApplicationSelectionRequired : Request()

    data class AccountSelectionRequired(
      val accountTypes: List<PaymentAccountType>,
      val languagePrefs: List<String>,
      val applicationId: String
    ) : Request()

    data class PinRequest(
      val cardDescription: CardDescription,
      val canSkip: Boolean = false,
      val finalPinAttempt: Boolean = false
    ) : PaymentInteractionEvent.Request()

    /**
     * Data classes compare ByteArray fields by reference, so two events holding equal bytes in
     * different arrays are not equal and may hash differently.
     */
    data class SendTmnDataToTmn(val bytes: ByteArray) : Request()
    data class TmnDisplayRequest(
      val displayMessageCode: Int,
      val amount: String,
      val balance: String
    ) : PaymentInteractionEvent.Request()

    data class CardActionRequired(
      val cardAction: ReaderMessage.ReaderOutput.PaymentFeatureOutput.CardAction,
      val standardMessage: ReaderMessage.ReaderOutput.PaymentFeatureOutput.StandardPaymentMessage
    ) : PaymentInteractionEvent.Request()

    data class EmvAuthRequest(
      val data: ByteArray,
      val cardPresenceRequired: Boolean,
      val cardDescription: CardDescription,
      val contactless: Boolean

    ) : Request()

    data class AudioRequest(val audioMessage: TmnAudio) : PaymentInteractionEvent.Request()
    data class DisplayRequest(
      val displayMessage: TmnMessage,
      val amount: String,
      val balance: String
    ) : PaymentInteractionEvent.Request()

    data class SwipePassthrough(
      val data: ByteArray,
      val cardDescription: CardDescription

    ) : Request()
  }

  sealed class Result : PaymentInteractionEvent() {
    data class PaymentApprovedByCard(
      val data: ByteArray,
      val approvedOffline: Boolean,
      val cardDescription: CardDescription,
      val signatureRequested: Boolean
    ) : Result()

    data class PaymentTerminated(val terminatedReason: TerminatedReason) : Result() {
      enum class TerminatedReason { GenericDecline, CallBank, Declined, TryAgain, NotAccepted, NfcTimeout }
    }

    /**
     * paymentTimings is an Array, so it also takes part in equals and hashCode by reference.
     */
    data class TmnPaymentComplete(
      val transactionResult: TmnTransactionResult,
      val paymentTimings: Array<PaymentTiming>
    ) : Result()

    object PaymentCanceled : Result()
  }

  sealed class FatalError : PaymentInteractionEvent() {
    data class ErrorStartingPayment(val reason: NotReadyReason) : FatalError()
    data class ReaderBecameUnavailable(val reason: NotReadyReason) : FatalError()
  }

  /**
   * Set once per instance from the runtime type, which is already fixed when the base class
   * initialises; PinRequest gives false and PaymentCanceled gives true. Being declared in the
   * class body, it is left out of the data classes' equals and toString.
   */
  val isTerminal = this is FatalError || this is Result
}
