package com.squareup.checkout.v2.data.cardreader

import com.squareup.cdx.payment.SwipeEvent
import io.reactivex.Observable
import shadow.mortar.Scoped

/**
 * Swipes arrive as an Observable stream, not as a queried state.
 */
interface CardSwipeStore : Scoped {
  /**
   * Emits swipes as they happen.
   */
  val swipes: Observable<SwipeEvent>
}
