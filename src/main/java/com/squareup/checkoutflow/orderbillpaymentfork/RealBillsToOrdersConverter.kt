/*
 * Turns bill-side checkout data into OrderPaymentProps. It builds an order from the cart items and
 * taxes through the injected OrderFactory, keyed by the user token. It then bundles that order
 * with the amount due, the payment type, the current buyer locale override, the account's country
 * code and the three passed-in configurations.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.checkout.CartItem
import com.squareup.checkoutflow.core.orderpayment.OrderPaymentProps
import com.squareup.checkoutflow.core.orderpayment.PaymentType
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.BuyerLanguageConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.ReceiptConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.TipConfiguration
import com.squareup.payment.OrderAdjustment
import com.squareup.protos.common.Money
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.user.UserToken
import javax.inject.Inject

class RealBillsToOrdersConverter @Inject constructor(
  private val settings: AccountStatusSettings,
  @UserToken private val userToken: String,
  private val buyerLocaleOverride: BuyerLocaleOverride,
  private val orderFactory: OrderFactory
) : BillsToOrdersConverter {

  /**
   * The order is built first, so a cart item or tax the factory rejects fails here before any
   * props exist. The locale and country code are read fresh on each call.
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
  ) = OrderPaymentProps(
    orderFactory.createOrder(userToken, billCartItems, billTaxes),
    amountDue,
    paymentType,
    buyerLocaleOverride.getBuyerLocale(),
    settings.userSettings.countryCode,
    buyerLanguageConfiguration,
    tipConfiguration,
    receiptConfiguration
  )
}
