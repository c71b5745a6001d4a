package com.squareup.checkoutflow

import com.squareup.checkoutflow.datamodels.payment.PaymentConfig
import com.squareup.tenderpayment.TenderPaymentConfig

/**
 * Creates the [CheckoutWorkflow.CheckoutflowConfig] from the tender start step
 * and the [PaymentConfig].
 */
interface CheckoutflowConfigFactory {
  /**
   * Pairs the step where the tender flow starts with the payment config.
   */
  fun createCheckoutFlowConfig(
    step: TenderPaymentConfig.StartAtStep,
    paymentConfig: PaymentConfig
  ): CheckoutWorkflow.CheckoutflowConfig
}
