/*
 * Answers the payment-path question with a constant no, so every tender goes down the bill path
 * whatever the tender type, buyer language, tip or receipt settings.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.BuyerLanguageConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.ReceiptConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.TipConfiguration
import javax.inject.Inject

/**
 * Bill payments are never processed using Payment V2.
 */
internal class BillPaymentProcessDecider @Inject constructor() : PaymentProcessDecider {
  /**
   * All four arguments are ignored, so no input, empty or otherwise, can change the result.
   */
  override fun shouldProcessPaymentUsingPaymentV2(
    tenderType: TenderType,
    buyerLanguageConfiguration: BuyerLanguageConfiguration,
    tipConfiguration: TipConfiguration,
    receiptConfiguration: ReceiptConfiguration
  ): Boolean = false
}
