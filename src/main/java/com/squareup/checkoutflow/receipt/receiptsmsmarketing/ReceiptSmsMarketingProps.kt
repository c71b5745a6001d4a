/*
 * Carries the inputs for the receipt SMS marketing step (display flags, the buyer's receipt
 * choice, language settings and the enabled marketing config) and derives one flag from the
 * receipt choice.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig.SmsMarketingEnabled
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt.DigitalDestination.SmsDestination
import java.util.Locale

/**
 * As a data class, equals and copy cover only constructor fields; the derived flag in the body is
 * recomputed on each copy.
 */
internal data class ReceiptSmsMarketingProps(
  val showCustomerButton: Boolean,
  val hasCustomer: Boolean,
  val showAddCardButton: Boolean,
  val showLanguageSelection: Boolean,
  val receiptSelection: ReceiptSelection,
  val acceptLanguage: String,

  /**
   * Configuration for sending marketing texts along with digital receipts.
   */
  val smsMarketingConfig: SmsMarketingEnabled,

  /**
   * The locale for buyer facing copy.
   */
  val buyerLocale: Locale
) {

  /**
   * Computed once at construction: true only for a digital receipt whose destination is SMS; email
   * or any non-digital selection yields false.
   */
  val shouldSkipPhoneNumberInputScreen: Boolean =
      receiptSelection is DigitalReceipt &&
          receiptSelection.digitalDestination is SmsDestination
}
