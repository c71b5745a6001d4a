package com.squareup.ui.activity

import io.reactivex.Observable

/**
 * Lets other parts of the app respond to successful refunds.
 */
interface RefundMonitor {
  /**
   * Emits Unit, so subscribers learn that a refund succeeded, not which.
   */
  fun onSuccessfulRefund(): Observable<Unit>
}
