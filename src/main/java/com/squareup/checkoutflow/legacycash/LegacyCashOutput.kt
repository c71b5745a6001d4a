/*
 * Result of the legacy cash step: a tendered Money amount, or cancellation.
 */
package com.squareup.checkoutflow.legacycash

import com.squareup.protos.common.Money

sealed class LegacyCashOutput {
  data class CashTendered(val tenderedAmount: Money) : LegacyCashOutput()
  object Canceled : LegacyCashOutput()
}
