/*
 * Relays check-in traffic through three PublishRelays: each received method pushes into one relay,
 * and the matching getter exposes that same relay as an Observable. A PublishRelay keeps no value,
 * so only subscribers present at emit time see an item.
 */
package com.squareup.loyaltycheckin

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Receives [FrontOfTransactionCheckInEvent] objects from BRAN, and
 * makes them available as an [Observable].
 */
@SingleIn(ActivityScope::class)
class LoyaltyFrontOfTransactionEvents @Inject constructor() {
  private val branEvents = PublishRelay.create<FrontOfTransactionCheckInEvent>()
  private val outputs = PublishRelay.create<FrontOfTransactionCheckInOutput>()
  private val sellerLocksFlow = PublishRelay.create<Boolean>()

  /**
   * Internal, so only code in this module can subscribe to the incoming events.
   */
  internal fun events(): Observable<FrontOfTransactionCheckInEvent> = branEvents

  fun branEventReceived(event: FrontOfTransactionCheckInEvent) {
    branEvents.accept(event)
  }

  fun outputReceived(output: FrontOfTransactionCheckInOutput) {
    outputs.accept(output)
  }

  fun sellerLockFlowReceived(lockFlow: Boolean) {
    sellerLocksFlow.accept(lockFlow)
  }

  fun outputs(): Observable<FrontOfTransactionCheckInOutput> = outputs

  fun sellerLockFlow(): Observable<Boolean> = sellerLocksFlow
}
