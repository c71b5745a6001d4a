/*
 * Activity-scoped notifier that pushes buyer flow started and not-started events through a relay
 * exposed as an Observable.
 */
package com.squareup.ui.buyer

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import io.reactivex.Observable
import javax.inject.Inject

@SingleIn(ActivityScope::class)
class RealBuyerFlowEventNotifier @Inject constructor() : BuyerFlowEventNotifier {
  /**
   * A PublishRelay replays nothing, so subscribers see only events sent after subscribing.
   */
  private val _events = PublishRelay.create<BuyerFlowEvent>()

  override fun buyerFlowStarted() {
    _events.accept(BuyerFlowEvent.BuyerFlowStarted)
  }

  override fun buyerFlowNotStarted() {
    _events.accept(BuyerFlowEvent.BuyerFlowNotStarted)
  }

  /**
   * hide() keeps callers from casting back to the relay and emitting events themselves.
   */
  override val events: Observable<BuyerFlowEvent> = _events.hide()
}
