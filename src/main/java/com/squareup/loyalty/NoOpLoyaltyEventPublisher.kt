/*
 * Satisfies LoyaltyEventPublisher without producing events: both streams complete at once with no
 * items, and triggering on an added tender does nothing.
 */
package com.squareup.loyalty

import com.squareup.payment.AddedTenderEvent
import io.reactivex.Observable
import javax.inject.Inject

class NoOpLoyaltyEventPublisher @Inject constructor() : LoyaltyEventPublisher {
  override val maybeLoyaltyEvent: Observable<MaybeLoyaltyEvent>
    get() = Observable.empty()
  override val loyaltyEvent: Observable<MaybeLoyaltyEvent.LoyaltyEvent>
    get() = Observable.empty()
  override fun maybeTriggerLoyaltyEvent(addedTenderEvent: AddedTenderEvent) {
  }
}
