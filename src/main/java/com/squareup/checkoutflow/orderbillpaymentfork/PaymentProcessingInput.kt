/*
 * Models the input for processing one payment as a closed set of tender kinds: each carries the
 * amount due and an optional auto-gratuity, plus the fields its own kind needs.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import com.squareup.protos.client.bills.OtherTender
import com.squareup.protos.common.Money
import shadow.com.squareup.Card

sealed class PaymentProcessingInput {
  abstract val amountDue: Money
  abstract val autoGratuityAmount: Money?

  data class Cash(
    override val amountDue: Money,
    override val autoGratuityAmount: Money? = null,
    val tenderedAmount: Money
  ) : PaymentProcessingInput()

  data class Other(
    override val amountDue: Money,
    override val autoGratuityAmount: Money? = null,
    val note: String,
    val type: OtherTender.OtherTenderType
  ) : PaymentProcessingInput()

  /**
   * Unlike the other variants, auto-gratuity has no default here, so callers must pass it
   * explicitly, even as null.
   */
  data class ManualCardEntry(
    override val amountDue: Money,
    override val autoGratuityAmount: Money?,
    val card: Card
  ) : PaymentProcessingInput()
}
