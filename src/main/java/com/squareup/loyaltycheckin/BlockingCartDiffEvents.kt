/*
 * Passes cart-diff states from callers of cartDiffReceived to subscribers of cartDiffs, with one
 * instance shared per activity scope.
 */
package com.squareup.loyaltycheckin

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.payment.OrderEntryEvents
import io.reactivex.Observable
import javax.inject.Inject

@SingleIn(ActivityScope::class)
class BlockingCartDiffEvents @Inject constructor() {
  sealed class CartDiffState {
    object NoCartDiff : CartDiffState()
    data class CartDiff(val changedEvents: List<OrderEntryEvents.CartChanged>) : CartDiffState()
  }

  /**
   * PublishRelay keeps no last value, so subscribers see only states sent after subscribing, and
   * the stream never completes or errors.
   */
  private val cartDiffs = PublishRelay.create<CartDiffState>()

  fun cartDiffReceived(cartDiff: CartDiffState) {
    cartDiffs.accept(cartDiff)
  }

  fun cartDiffs(): Observable<CartDiffState> = cartDiffs
}
