package com.squareup.queue.bills

import com.squareup.protos.client.bills.CaptureTendersRequest

/**
 * A prepared [CaptureTendersRequest], or a signal to remove the task from the queue.
 */
sealed class PrepareRequest {
  /**
   * Carries a built capture request ready to send.
   */
  class Request(val request: CaptureTendersRequest) : PrepareRequest()
  /**
   * A single shared instance that carries no request.
   */
  object RemoveFromQueue : PrepareRequest()
}
