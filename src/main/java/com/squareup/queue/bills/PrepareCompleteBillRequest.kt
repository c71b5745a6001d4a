package com.squareup.queue.bills

import com.squareup.protos.client.bills.CompleteBillRequest

/**
 * A prepared [CompleteBillRequest], or a signal to remove the task from the queue.
 */
sealed class PrepareCompleteBillRequest {
  /**
   * Carries a built request ready to send.
   */
  class Request(val request: CompleteBillRequest) : PrepareCompleteBillRequest()
  /**
   * A single shared instance that carries no request.
   */
  object RemoveFromQueue : PrepareCompleteBillRequest()
}
