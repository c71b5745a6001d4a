package com.squareup.checkoutflow.orderbillpaymentfork

import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.BuyerLanguageConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.ReceiptConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.TipConfiguration

/**
 * Decides whether a payment should be processed via Orders or not.
 */
interface PaymentProcessDecider {

  /*
  * Gives the decision if we should process payment via orders or not.
  * */
  fun shouldProcessPaymentUsingPaymentV2(
    tenderType: TenderType,
    buyerLanguageConfiguration: BuyerLanguageConfiguration,
    tipConfiguration: TipConfiguration,
    receiptConfiguration: ReceiptConfiguration
  ): Boolean
}
