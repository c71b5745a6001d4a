/*
 * Input for the bill checkout-complete step: the finished receipt and payment, merchant country,
 * the receipt choice already made, and display flags. The display name and auto-complete timeout
 * are nullable, so callers may omit them.
 */
package com.squareup.ui.buyer.checkoutcomplete

import com.squareup.CountryCode
import com.squareup.checkoutflow.receipt.ReceiptResult
import com.squareup.payment.Payment
import com.squareup.payment.PaymentReceipt
import com.squareup.ui.resources.TextModel

data class BillCheckoutCompleteProps(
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
)
