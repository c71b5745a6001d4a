package com.squareup.externalpayments.paywithsquarecash.paymentauth

import com.squareup.payment.tender.SquareCashTender
import com.squareup.protos.common.Money

/**
 * A [PreparedCashAppPayment] backed by a [SquareCashTender.Builder].
 *
 * It should be through [amount] and [cashTag] that this result is interpreted, not via
 * a backcast to [SquareCashTender.Builder].
 */
data class BillsPreparedCashAppPayment(val tender: SquareCashTender.Builder) : PreparedCashAppPayment {
  /**
   * Not cached: each access reads the builder again, so later changes to the builder show here. A
   * null cashTag means the tender has no display details.
   */
  override val amount: Money get() = tender.amount
  override val cashTag: String? get() = tender.displayDetails?.cashTag
}
