package com.squareup.log.fastcheckout

import java.util.Locale

/**
 * Eventstream event that contains information about the checkout workflow.
 *
 * Defines [TenderType], which identifies the tenders used in a checkout.
 */
interface CheckoutInformationEvent {
  enum class TenderType {
    CARD,                     // Card Present
    CARD_NP,                  // Card Not Present
    CASH,
    OTHER,
    NO_SALE,
    ZERO_AMOUNT,
    SPLIT,
    INVOICE,
    ON_FILE,
    EMONEY,
    CASH_APP,
    NONE;

    /**
     * Full name of the tender, used for logging.
     */
    fun fullNameForLogging(): String {
      // Values not listed here, CASH_APP and NONE, fall through to the lower-cased enum name, e.g.
      // "cash_app".
      return when (this) {
        CARD -> "Card - CP"
        CARD_NP -> "Card - NP"
        CASH -> "Cash"
        INVOICE -> "Invoice"
        NO_SALE -> "No Sale"
        ON_FILE -> "Card On File"
        OTHER -> "Other"
        SPLIT -> "Split Tender"
        ZERO_AMOUNT -> "Zero Amount"
        EMONEY -> "Emoney"
        else -> name.lowercase(Locale.US)
      }
    }

    /**
     * Returns the tender name without the card present / not present distinction.
     */
    fun simpleName(): String {
      return when (this) {
        // Folds CARD_NP into CARD so both card kinds give "CARD"; every other value returns its
        // own name.
        CARD_NP -> CARD.name
        else -> name
      }
    }

    /**
     * Lower-case tender name, with dashed suffixes for card tenders.
     */
    fun dashedCardLoggingName(): String {
      // Not-present is "CNP" here but "NP" in fullNameForLogging.
      return when (this) {
        CARD -> "card - CP"
        CARD_NP -> "card - CNP"
        else -> name.lowercase(Locale.US)
      }
    }
  }
}
