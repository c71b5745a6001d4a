/*
 * Results a cash payment emits: cash tendered, an entered amount that may be null, or
 * cancellation.
 */
package com.squareup.checkoutflow.cash

import com.squareup.protos.common.Money

sealed class PayCashOutput {
  data class CashTendered(val tenderedAmount: Money) : PayCashOutput()
  data class AmountEntered(val amountEntered: Money?) : PayCashOutput()
  object Canceled : PayCashOutput()
}
