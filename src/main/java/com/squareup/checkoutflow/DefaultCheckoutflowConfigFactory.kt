/*
 * Assembles the configuration a checkout workflow starts from by pairing the caller's payment
 * config with tender settings read at call time.
 */
package com.squareup.checkoutflow

import com.squareup.buyercheckout.CustomerCheckoutSettings
import com.squareup.checkoutflow.datamodels.payment.PaymentConfig
import com.squareup.tenderpayment.TenderPaymentConfig
import javax.inject.Inject

class DefaultCheckoutflowConfigFactory @Inject constructor(
    private val customerCheckoutSettings: CustomerCheckoutSettings,
    private val tenderOptionListsFactory: TenderOptionListsFactory
) : CheckoutflowConfigFactory {
  override fun createCheckoutFlowConfig(
      step: TenderPaymentConfig.StartAtStep,
      paymentConfig: PaymentConfig
  ): CheckoutWorkflow.CheckoutflowConfig {

    // The tender option lists and the default-checkout flag are fetched again on every call, so
    // each config reflects the settings as they stand when it is built.
    return CheckoutWorkflow.CheckoutflowConfig(
        TenderPaymentConfig(
            customerCheckoutSettings.isDefaultCustomerCheckoutEnabled,
            tenderOptionListsFactory.getTenderOptionLists(),
            step
        ),
        paymentConfig
    )
  }
}
