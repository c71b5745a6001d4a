/*
 * Ends a payment attempt: a successful one resets the current transaction, while the buyer locale
 * override is reset after every attempt, successful or not.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.payment.Transaction
import javax.inject.Inject

class RealPaymentProcessingCompleter @Inject constructor(
  private val transaction: Transaction,
  private val buyerLocaleOverride: BuyerLocaleOverride
) : PaymentProcessingCompleter {
  override fun completePayment(successful: Boolean) {
    if (successful) {
      transaction.reset()
    }
    buyerLocaleOverride.reset()
  }
}
