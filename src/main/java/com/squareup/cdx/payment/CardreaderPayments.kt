/*
 * Payment-facing reader API: readiness and swipe streams, initialize and destroy lifecycle calls,
 * starting an interaction, and a timed powerup hint.
 */
package com.squareup.cdx.payment

import com.squareup.cardreaders.PaymentReadiness
import io.reactivex.Observable

interface CardreaderPayments {
  val readerReadiness: Observable<PaymentReadiness>
  val swipes: Observable<SwipeEvent>
  fun initialize()
  fun destroy()
  fun startPaymentInteraction(paymentInteraction: PaymentInteractionRequest): PaymentInteraction
  fun sendReaderPowerupHint(timeoutSeconds: Int)
}
