/*
 * Exposes the current orders fallback state; the default check is true only when that state is the
 * timeout variant.
 */
package com.squareup.checkoutflow.core.orderbillfallback

import com.squareup.checkoutflow.core.orderbillfallback.OrdersFallbackState.InOrdersFallbackTimeout

interface OrderOrBillFallbackDecider {
  fun ordersFallbackState(): OrdersFallbackState
  fun isOrdersInTimeout(): Boolean = ordersFallbackState() is InOrdersFallbackTimeout
}
