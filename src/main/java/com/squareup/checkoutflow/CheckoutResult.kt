package com.squareup.checkoutflow

import com.squareup.tenderpayment.TenderPaymentResult

/**
 * Output type for [CheckoutWorkflow].
 */
sealed class CheckoutResult {
  /**
   * A completed checkout.
   * @property tenderPaymentResult result of the tender.
   */
  data class CheckoutCompleted(val tenderPaymentResult: TenderPaymentResult) : CheckoutResult()

  /**
   * Checkout did not finish.
   */
  object CheckoutEndedUnexpectedly : CheckoutResult()
}
