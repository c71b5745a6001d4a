package com.squareup.checkoutflow.datamodels.analytics

import com.squareup.eventstream.v1.EventStream
import com.squareup.eventstream.v1.EventStreamEvent

object OrdersFallbackAnalytics {
  private const val FALLBACK_MODE = "Fallback Mode"

  /** Logged when an orders-eligible checkout falls back to bills, with the reason for it. */
  data class OrdersFallbackEligibleCheckoutToBillsEvent(
    val fallback_reason: String
  ) : EventStreamEvent(FALLBACK_MODE, "Orders-Eligible Checkout Falling Back to Bills")

  /**
   * Falls back to the generic network error text when no specific create-payment error is given.
   */
  data class OrdersFallbackErrorEvent(
    val create_payment_error: String = "Generic network error"
  ) : EventStreamEvent(EventStream.Name.ERROR, "Fallback-Eligible Orders Error Occurred")
}
