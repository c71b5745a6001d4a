package com.squareup.ui.buyer

import io.reactivex.Observable

/**
 * Publishes whether the buyer flow started or did not start.
 */
interface BuyerFlowEventNotifier {
  /** An observable for [BuyerFlowEvent]s. */
  val events: Observable<BuyerFlowEvent>

  /**
   * Notifies the [events] observable that the buyer flow has started.
   */
  fun buyerFlowStarted()

  /**
   * Notifies the [events] observable that the buyer flow has NOT started.
   */
  fun buyerFlowNotStarted()
}
