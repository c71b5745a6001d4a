package com.squareup.externalpayments.paywithsquarecash.paymentauth

/**
 * @param [preparedCashAppPayment] A [PreparedCashAppPayment] is something returned by [CashAppPaymentAuthenticator.prepare].
 */
data class CashAppPaymentAuthProps(val preparedCashAppPayment: PreparedCashAppPayment)
