/*
 * Holds, as one immutable value with generated equality and copy, the receipt, its payment and the
 * merchant and display settings a bill receipt needs; several settings are nullable.
 */
package com.squareup.ui.buyer.receipt

import com.squareup.CountryCode
import com.squareup.cardreader.CardReaderId
import com.squareup.payment.Payment
import com.squareup.payment.PaymentReceipt

data class BillReceiptProps(
  val receipt: PaymentReceipt,
  val payment: Payment,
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
)
