/*
 * Defines the closed set of outcomes a buyer workflow can report to its parent, grouped into
 * nested sealed families by checkout stage so that a `when` over them can be checked for
 * exhaustiveness. Each family holds only data-free objects or small data classes, and nothing here
 * keeps state or logic.
 */
package com.squareup.ui.buyer.workflow

import com.squareup.checkoutflow.receipt.ReceiptResult

/**
 * Sealed, so adding a subtype forces every exhaustive `when` on this type to be updated.
 */
sealed class BuyerWorkflowResult {
  object SelectingLanguage : BuyerWorkflowResult()

  sealed class CheckoutCompleteResult : BuyerWorkflowResult() {
    sealed class Exited : CheckoutCompleteResult() {
      object ExitedManually : Exited()
      object ExitedAutomatically : Exited()
    }

    object UpdateCustomerClicked : CheckoutCompleteResult()
    object AddCardClicked : CheckoutCompleteResult()
  }

  sealed class BuyerWorkflowReceiptResult : BuyerWorkflowResult() {
    /**
     * Both exit variants carry the same two fields through these abstract members, so code can
     * read them without first checking manual versus automatic exit.
     */
    sealed class ReceiptExited : BuyerWorkflowReceiptResult() {
      abstract val uniqueKey: String
      abstract val maybeMissedOpportunity: Boolean

      data class ExitedManually(
        override val uniqueKey: String,
        override val maybeMissedOpportunity: Boolean
      ) : ReceiptExited()

      data class ExitedAutomatically(
        override val uniqueKey: String,
        override val maybeMissedOpportunity: Boolean
      ) : ReceiptExited()
    }

    /**
     * displayName is the only nullable field here, and the two selection types come from
     * ReceiptResult.
     */
    data class ReceiptSelectionMade(
      val uniqueKey: String,
      val receiptSelection: ReceiptResult.ReceiptSelection,
      val smsMarketingSelection: ReceiptResult.ReceiptSelectionMade.SmsMarketingResult,
      val displayName: String?
    ) : BuyerWorkflowReceiptResult()

    /**
     * These two names also exist under CheckoutCompleteResult as distinct types, so a match must
     * name the enclosing family to tell them apart.
     */
    object UpdateCustomerClicked : BuyerWorkflowReceiptResult()
    object AddCardClicked : BuyerWorkflowReceiptResult()
  }

  object SeparatedPrintoutsFinished : BuyerWorkflowResult()

  sealed class BuyerWorkflowTipResult : BuyerWorkflowResult() {

    object TipEntered : BuyerWorkflowTipResult()

    object ExitTip : BuyerWorkflowTipResult()
  }

  sealed class LoyaltyEnrollmentResult : BuyerWorkflowResult() {
    object NewSale : LoyaltyEnrollmentResult()
  }

  sealed class CashAppPaymentProcessingResult : BuyerWorkflowResult() {
    object Success : CashAppPaymentProcessingResult()
    object Failed : CashAppPaymentProcessingResult()
  }

  sealed class EmoneyPaymentProcessingResult : BuyerWorkflowResult() {
    object EmoneySuccess : EmoneyPaymentProcessingResult()
    object EmoneyAbort : EmoneyPaymentProcessingResult()
  }

  sealed class BuyerWorkflowSignatureResult : BuyerWorkflowResult() {

    object SubmitSignature : BuyerWorkflowSignatureResult()
    data class ShowReturnPolicy(val title: String, val returnPolicy: String) :
      BuyerWorkflowSignatureResult()
    data class ExitSignature(val canRetreat: Boolean) : BuyerWorkflowSignatureResult()
  }

  sealed class StoreAndForwardQuickEnableResult : BuyerWorkflowResult() {
    object Enable : StoreAndForwardQuickEnableResult()
    object Cancel : StoreAndForwardQuickEnableResult()
  }
}
