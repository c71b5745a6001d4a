/*
 * Declares the contract for turning a bill's cart items, taxes and amounts, plus the checkout
 * settings, into props for an order-based payment; the Dagger modules pick the implementation, and
 * one of them throws instead of converting.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import com.squareup.checkout.CartItem
import com.squareup.checkoutflow.core.orderpayment.OrderPaymentProps
import com.squareup.checkoutflow.core.orderpayment.PaymentType
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.BuyerLanguageConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.ReceiptConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.TipConfiguration
import com.squareup.payment.OrderAdjustment
import com.squareup.protos.common.Money

interface BillsToOrdersConverter {
  /**
   * Only autoGratuity may be null; the interface sets no rule for empty item or tax lists.
   */
  fun createOrderPaymentProps(
    paymentType: PaymentType,
    amountDue: Money,
    autoGratuity: Money?,
    billCartItems: List<CartItem>,
    billTaxes: List<OrderAdjustment>,
    buyerLanguageConfiguration: BuyerLanguageConfiguration,
    tipConfiguration: TipConfiguration,
    receiptConfiguration: ReceiptConfiguration
  ): OrderPaymentProps
}
