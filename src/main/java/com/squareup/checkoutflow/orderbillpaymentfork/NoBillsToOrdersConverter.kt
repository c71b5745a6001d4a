/*
 * Supplies a BillsToOrdersConverter that refuses every request, for builds wired by
 * BillOnlyPaymentForkModule, where the paired decider never chooses the order path.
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
import javax.inject.Inject

/**
 * Converter for builds without Orders; any conversion attempt fails.
 */
internal class NoBillsToOrdersConverter @Inject constructor() : BillsToOrdersConverter {
  /**
   * Ignores every argument and never returns normally, so the declared return type is never
   * produced.
   */
  override fun createOrderPaymentProps(
    paymentType: PaymentType,
    amountDue: Money,
    autoGratuity: Money?,
    billCartItems: List<CartItem>,
    billTaxes: List<OrderAdjustment>,
    buyerLanguageConfiguration: BuyerLanguageConfiguration,
    tipConfiguration: TipConfiguration,
    receiptConfiguration: ReceiptConfiguration
  ): OrderPaymentProps {
    // error throws IllegalStateException with this message, so a caller that reaches conversion
    // despite the decider returning false fails at once instead of getting props.
    error("Orders conversion unsupported.")
  }
}
