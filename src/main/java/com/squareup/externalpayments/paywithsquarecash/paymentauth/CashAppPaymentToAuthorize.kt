/*
 * Input to CashAppPaymentAuthenticator.prepare, carrying an auth code, a buyer name and a cash
 * tag.
 */
package com.squareup.externalpayments.paywithsquarecash.paymentauth

data class CashAppPaymentToAuthorize(
  val authCode: String,
  val buyerName: String,
  val cashTag: String
)
