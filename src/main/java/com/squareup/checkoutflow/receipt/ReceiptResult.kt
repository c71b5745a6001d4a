package com.squareup.checkoutflow.receipt

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Sealed, so an exhaustive `when` over results must be updated whenever a subtype is added here.
 */
sealed class ReceiptResult {
  /**
   * ## User selected a Receipt Option */
  data class ReceiptSelectionMade(
    val receiptSelection: ReceiptSelection,
    val smsMarketingResult: SmsMarketingResult,
    val displayName: String?,
  ) : ReceiptResult() {
    /**
     * Parcelable so this value can be written into a Parcel or Bundle on its own. The enclosing
     * ReceiptSelectionMade is not Parcelable.
     */
    @Parcelize
    enum class SmsMarketingResult : Parcelable {
      NO_SMS_MARKETING,
      SMS_MARKETING_DECLINED,
      SMS_MARKETING_ACCEPTED,
      SMS_MARKETING_ALREADY_ACCEPTED
    }
  }

  /**
   * ## User chose to change the buyer language
   */
  object BuyerLanguageClicked : ReceiptResult()

  /**
   * ## User chose to update the customer
   */
  object UpdateCustomerClicked : ReceiptResult()

  /**
   * ## User chose to add a card
   */
  object AddCardClicked : ReceiptResult()

  /**
   * Possible selections the user has made in the UI. */
  enum class ReceiptSelectionType {
    /**
     * ## User has not made a selection yet */
    UNSET,
    /**
     * ## User pressed the no receipt button */
    NO_RECEIPT,
    /**
     * ## User pressed a paper receipt option */
    PAPER,
    /**
     * ## User pressed a formal paper receipt option */
    FORMAL_PAPER,
    /**
     * ## User selected a receipt type that will be sent by digital means */
    DIGITAL,
  }

  /**
   * ## Selection of receipt types made by a buyer */
  sealed class ReceiptSelection(val receiptSelectionType: ReceiptSelectionType) : Parcelable {
    /**
     * ## User pressed the no receipt button */
    @Parcelize
    object DeclineReceipt : ReceiptSelection(ReceiptSelectionType.NO_RECEIPT)

    /**
     * ## User pressed a paper receipt option */
    @Parcelize
    object PaperReceipt : ReceiptSelection(ReceiptSelectionType.PAPER)

    /**
     * ## User pressed a formal paper receipt type option */
    @Parcelize
    object FormalPaperReceipt : ReceiptSelection(ReceiptSelectionType.FORMAL_PAPER)

    /**
     * ## User selected a receipt type that will be sent by digital means */
    @Parcelize
    data class DigitalReceipt(val digitalDestination: DigitalDestination) :
      ReceiptSelection(ReceiptSelectionType.DIGITAL) {

      /**
       * ## Digital destination of receipt for digital receipt types
       */
      sealed class DigitalDestination : Parcelable {
        /**
         * Each digital destination carries a Destination, so callers can read the address without
         * matching on email versus SMS.
         */
        abstract val destination: Destination

        /**
         * An EmailDestination and an SmsDestination holding the same Destination are never equal,
         * because data class equality also compares the class.
         */
        @Parcelize
        data class EmailDestination(override val destination: Destination) : DigitalDestination()

        @Parcelize
        data class SmsDestination(override val destination: Destination) : DigitalDestination()

        /**
         * Holds a destination value.
         */
        sealed class Destination : Parcelable {
          /**
           * Non-null for both manual and prefilled input. Only the prefilled token may be null.
           */
          abstract val value: String

          /**
           * For destinations that were manually entered.
           */
          @Parcelize
          data class ManualInput(override val value: String) : Destination()

          /**
           * For destinations that were pre-entered, with an optional token.
           */
          @Parcelize
          data class PrefilledInput(override val value: String, val token: String?) : Destination()
        }
      }
    }
  }

  /**
   * Both exit kinds expose the flag, so callers can read it without telling manual exits from
   * automatic ones.
   */
  sealed class ReceiptExited : ReceiptResult() {
    abstract val maybeMissedOpportunity: Boolean

    data class ExitedManually(override val maybeMissedOpportunity: Boolean) : ReceiptExited()

    data class ExitedAutomatically(override val maybeMissedOpportunity: Boolean) : ReceiptExited()
  }
}
