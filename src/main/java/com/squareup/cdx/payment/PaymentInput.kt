/*
 * Wraps the reader readiness stream given to payment handling as input.
 */
package com.squareup.cdx.payment

import io.reactivex.Observable

data class PaymentInput(
  val readerReadiness: Observable<ReaderPaymentReadinessState>
)
