/*
 * Bundles the bill amounts, transaction limits, split counts, order, optional tip and checkout
 * settings into one immutable value for tender payment code to read.
 */
package com.squareup.tenderpayment

import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations
import com.squareup.payment.BillPayment
import com.squareup.payment.Order
import com.squareup.protos.common.Money

/**
 * As a data class, equals and copy cover every constructor field, so changing one value such as
 * amountRemaining means building a new instance with copy; tip, autoGratuity and billPayment may
 * be null.
 */
data class TenderPaymentProps(
  val tenderConfig: TenderPaymentConfig,
  val hasEditedSplit: Boolean,
  val billAmount: Money,
  val amountRemaining: Money,
  val transactionMaximum: Money,
  val transactionMinimum: Money,
  val hasSplitTenderBillPayment: Boolean,
  val numSplitsTotal: Long,
  val order: Order,
  val tip: Money?,
  val autoGratuity: Money?,
  val billPayment: BillPayment?,
  val hasTicket: Boolean,
  val paymentIsWithinRange: Boolean,
  val completedTendersCount: Int,
  val tipEnabled: Boolean,
  val customerDisplayNameOrBlank: String,
  val isTakingPaymentFromInvoice: Boolean,
  val buyerLanguageConfiguration: CheckoutSettingConfigurations.BuyerLanguageConfiguration,
  val tipConfiguration: CheckoutSettingConfigurations.TipConfiguration,
  val receiptConfiguration: CheckoutSettingConfigurations.ReceiptConfiguration
)
