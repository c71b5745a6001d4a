/*
 * Defines a closed set of inputs, each naming one buyer-facing step and carrying the data that
 * step starts with. Because the class is sealed, a `when` expression over it must handle every
 * variant, so adding one forces each such match to change.
 */
package com.squareup.ui.buyer

import com.squareup.CountryCode
import com.squareup.cardreader.CardReaderId
import com.squareup.checkoutflow.receipt.ReceiptResult
import com.squareup.checkoutflow.selecttender.tenderoption.EmoneyBrand
import com.squareup.externalpayments.paywithsquarecash.paymentauth.PreparedCashAppPayment
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps
import com.squareup.payment.BillPayment
import com.squareup.payment.Payment
import com.squareup.payment.PaymentReceipt
import com.squareup.protos.common.Money
import com.squareup.separatedprintouts.api.SeparatedPrintoutsInput
import com.squareup.ui.resources.TextModel

sealed class BuyerScopeInput {
  /**
   * Steps that carry no data are singleton objects, so one shared instance serves every use.
   */
  object RunningTip : BuyerScopeInput()
  object RunningBillSignature : BuyerScopeInput()
  object RunningStoreAndForwardQuickEnable : BuyerScopeInput()
  data class RunningSeparatedPrintouts(
    val args: SeparatedPrintoutsInput,
  ) : BuyerScopeInput()

  /**
   * Data class variants compare by their fields, so two inputs built from equal values are equal.
   */
  data class RunningEmoneyPaymentProcessing(
    val billPayment: BillPayment,
    val money: Money,
    val brand: EmoneyBrand,
  ) : BuyerScopeInput()

  data class RunningCashAppPaymentProcessing(
    val preparedCashAppPayment: PreparedCashAppPayment,
  ) : BuyerScopeInput()

  data class RunningLoyaltyEnrollment(
    val loyaltyEnrollmentProps: LoyaltyEnrollmentProps,
  ) : BuyerScopeInput()

  /**
   * The nullable fields allow a receipt with no display name, no known card reader or no
   * auto-complete timeout.
   */
  data class RunningBillReceipt(
    val uniqueKey: String,
    val receipt: PaymentReceipt,
    val merchantCountryCode: CountryCode,
    val showLanguageSelection: Boolean,
    val displayName: String?,
    val mostRecentActiveCardReaderId: CardReaderId?,
    val supportsSms: Boolean,
    val autoReceiptCompleteTimeout: Long?,
    val businessName: String,
    val isPaymentComplete: Boolean,
    val canClickAnywhereToContinue: Boolean,
    val showCustomerButton: Boolean
  ) : BuyerScopeInput()

  /**
   * Unlike RunningBillReceipt, this also carries the payment and the receipt choice already made,
   * and its display name is a TextModel rather than a String.
   */
  data class RunningBillCheckoutComplete(
    val merchantCountryCode: CountryCode,
    val receipt: PaymentReceipt,
    val payment: Payment,
    val displayName: TextModel<CharSequence>?,
    val receiptSelectionMade: ReceiptResult.ReceiptSelectionMade,
    val autoCompleteTimeout: Long?,
    val isPaymentComplete: Boolean,
    val showLanguageSelection: Boolean,
    val showCustomerButton: Boolean,
    val canClickAnywhereToContinue: Boolean
  ) : BuyerScopeInput()
}
