package com.squareup.checkoutflow

import com.squareup.protos.client.bills.OtherTender

sealed class CheckoutflowEvent {
  /**
   * Represents some event that occurred within the checkout flow related
   * to the processing of a payment.
   */
  data class ProcessingTender(val paymentType: PaymentProcessingType) : CheckoutflowEvent()

  /**
   * How a tender is processed: cash, or another tender carrying its OtherTender type.
   */
  sealed class PaymentProcessingType {
    object Cash : PaymentProcessingType()
    data class Other(val type: OtherTender.OtherTenderType) : PaymentProcessingType()
  }
}
