/*
 * A started payment: observe its events and send actions into it.
 */
package com.squareup.cdx.payment

import io.reactivex.Observable

interface PaymentInteraction {
  val events: Observable<PaymentInteractionEvent>
  fun sendAction(action: PaymentInteractionAction)
}
