/*
 * Holds in one immutable value the order, the money still due, and the locale, country and
 * checkout settings for paying it.
 */
package com.squareup.checkoutflow.core.orderpayment

import com.squareup.CountryCode
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations
import com.squareup.orders.model.Order
import com.squareup.protos.common.Money
import java.util.Locale

/**
 * Data-class equality compares all eight fields, and copy() can replace one field, such as
 * amountDue, while keeping the rest.
 */
data class OrderPaymentProps(
  val order: Order,
  val amountDue: Money,
  val paymentType: PaymentType,
  val defaultBuyerLocale: Locale,
  val countryCode: CountryCode,
  val buyerLanguageConfiguration: CheckoutSettingConfigurations.BuyerLanguageConfiguration,
  val tipConfiguration: CheckoutSettingConfigurations.TipConfiguration,
  val receiptConfiguration: CheckoutSettingConfigurations.ReceiptConfiguration
)
