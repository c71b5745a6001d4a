package com.squareup.checkoutflow.core.orderbillfallback

/**
 * Represents whether the merchant experienced an Order server error or possibly crashed
 * partway through an order workflow, and if so, which of those triggered the fallback.
 *
 * Each of these is a timeout reason, which represents the respective event occurred recently
 * enough to put the merchant in the fallback timeout state. Otherwise the merchant is not
 * included in this state.
 */
sealed class OrdersFallbackState {
  /**
   * The controller only builds this with a non-empty set. An empty set would still count as in
   * timeout.
   */
  data class InOrdersFallbackTimeout(val reasons: Set<FallbackReason>) : OrdersFallbackState() {
    enum class FallbackReason {
      NetworkError,
      AppCrash;
    }
    /**
     * Repeated reasons collapse into one set entry.
     */
    constructor(vararg reasons: FallbackReason): this(setOf(*reasons))
  }

  object NoOrdersFallbackTimeout : OrdersFallbackState()
}
