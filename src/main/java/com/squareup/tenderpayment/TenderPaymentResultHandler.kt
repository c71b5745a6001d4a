package com.squareup.tenderpayment

import com.squareup.protos.client.bills.OtherTender
import com.squareup.protos.common.Money

interface TenderPaymentResultHandler {
  /**
   * Handles the result of a payment.
   */
  fun handlePaymentResult(result: TenderPaymentResult)

  /**
   * Handle a cash payment.
   */
  fun handlePayCash(amount: Money): TenderPaymentResult

  /**
   * Counterpart of handlePayCash for other tender types, carrying a free-text note with the
   * amount.
   */
  fun handlePayOther(
    amount: Money,
    type: OtherTender.OtherTenderType,
    note: String
  ): TenderPaymentResult
}
