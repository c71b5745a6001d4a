/*
 * Declares a scoped stream of card reader conditions that can block taking a payment.
 */
package com.squareup.checkout.v2.data.cardreader

import com.squareup.checkout.v2.data.cardreader.model.CardreaderPaymentBlocker
import io.reactivex.Observable
import shadow.mortar.Scoped

interface CardreaderPaymentReadiness : Scoped {
  val paymentBlockers: Observable<CardreaderPaymentBlocker>
}
