/*
 * Tracks dip, EMV tap, swipe and TMN tap readiness separately. NOT_CONNECTED is one shared value
 * with all four set to NotConnected.
 */
package com.squareup.cardreaders

data class PaymentReadiness(
  val emvDipReady: Readiness,
  val emvTapReady: Readiness,
  val swipeReady: Readiness,
  val tmnTapReady: Readiness
) {
  companion object {
    val NOT_CONNECTED = PaymentReadiness(
        Readiness.NotReady.NotConnected,
        Readiness.NotReady.NotConnected,
        Readiness.NotReady.NotConnected,
        Readiness.NotReady.NotConnected
    )
  }
}
