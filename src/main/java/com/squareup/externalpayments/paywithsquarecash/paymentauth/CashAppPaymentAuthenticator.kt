package com.squareup.externalpayments.paywithsquarecash.paymentauth

import io.reactivex.Single

/**
 * ### [prepare]
 * The [PreparedCashAppPayment] returned by this function depends on the implementation.
 *
 * See [PreparedCashAppPayment] for extracting generic information about payments.
 */
interface CashAppPaymentAuthenticator {
  /**
   * Pass a payment from this same authenticator's prepare, since what prepare returns depends on
   * the implementation.
   */
  fun authorize(preparedPayment: PreparedCashAppPayment): Single<CashAppPaymentAuthorizeResult>
  fun prepare(paymentToAuth: CashAppPaymentToAuthorize): PreparedCashAppPayment

}
