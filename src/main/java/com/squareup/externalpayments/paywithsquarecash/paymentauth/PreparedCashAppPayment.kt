package com.squareup.externalpayments.paywithsquarecash.paymentauth

import com.squareup.protos.common.Money

/**
 * A cash app payment returned by [CashAppPaymentAuthenticator.prepare].
 *
 * This is useful when you need information from the payment but don't care about its implementation.
 */
interface PreparedCashAppPayment {
  val amount: Money
  /**
   * May be null even when the input to prepare had a cash tag.
   */
  val cashTag: String?
}
