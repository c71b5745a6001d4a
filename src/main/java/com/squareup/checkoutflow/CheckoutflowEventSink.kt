package com.squareup.checkoutflow

import io.reactivex.Observable

/**
 * Can be injected by outer layers to receive updates about relevant events that occur as part
 * of the payment processing operation.
 */
interface CheckoutflowEventSink {
  /**
   * Stream of checkout flow events, such as a tender being processed.
   */
  fun onCheckoutflowEvent(): Observable<CheckoutflowEvent>
}
