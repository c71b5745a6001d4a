/*
 * Gives the pay-with-Cash-App state both as a stream and as a current snapshot.
 */
package com.squareup.externalpayments.paywithsquarecash.state

import io.reactivex.Observable

interface PayWithCashStateProvider {
  val state: Observable<PayWithCashAppState>
  val currentState: PayWithCashAppState
}
