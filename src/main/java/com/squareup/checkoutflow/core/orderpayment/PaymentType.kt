package com.squareup.checkoutflow.core.orderpayment

import com.squareup.protos.client.bills.OtherTender
import com.squareup.protos.common.Money
import shadow.com.squareup.Card

/**
 * models the payment types orderpayment supports
 */
sealed class PaymentType {

  /**
   * Used for manual card entry flows
   */
  data class ManualCardEntry(
    val card: Card
  ) : PaymentType()

  /**
   * Used for cash payment flows
   */
  data class Cash(
    val tenderedAmount: Money
  ) : PaymentType()

  /**
   * Used for other tender types
   */
  data class Other(
    val note: String,
    val type: OtherTender.OtherTenderType
  ) : PaymentType()
}
