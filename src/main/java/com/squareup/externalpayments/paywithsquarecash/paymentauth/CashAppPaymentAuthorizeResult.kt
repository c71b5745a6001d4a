/*
 * Outcome of CashAppPaymentAuthenticator.authorize: either Success with a total amount, or Failure
 * with a message.
 */
package com.squareup.externalpayments.paywithsquarecash.paymentauth

import com.squareup.protos.common.Money

sealed class CashAppPaymentAuthorizeResult(){
  data class Success(val totalAmount: Money) : CashAppPaymentAuthorizeResult()
  data class Failure(val message: String) : CashAppPaymentAuthorizeResult()
}
