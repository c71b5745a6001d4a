/*
 * Input for a cash payment: the amount due and the order's identifier.
 */
package com.squareup.checkoutflow.cash

import com.squareup.protos.common.Money

data class PayCashProps(
  val amountDue: Money,
  val orderIdentifier: String
)
