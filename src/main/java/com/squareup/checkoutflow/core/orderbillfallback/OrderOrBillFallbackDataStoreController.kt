package com.squareup.checkoutflow.core.orderbillfallback

import com.squareup.analytics.Analytics
import com.squareup.checkoutflow.core.orderbillfallback.OrdersFallbackState.InOrdersFallbackTimeout
import com.squareup.checkoutflow.core.orderbillfallback.OrdersFallbackState.InOrdersFallbackTimeout.FallbackReason
import com.squareup.checkoutflow.core.orderbillfallback.OrdersFallbackState.NoOrdersFallbackTimeout
import com.squareup.checkoutflow.datamodels.analytics.OrdersFallbackAnalytics
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature
import com.squareup.time.CurrentTime
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import javax.inject.Inject

/**
 * This class is responsible for deciding whether an order error or possible incomplete-order
 * crash is so recent that we should fall back to Bill.
 */
class OrderOrBillFallbackDataStoreController @Inject constructor(
  private val analytics: Analytics,
  private val currentTime: CurrentTime,
  private val dataStore: OrdersFallbackErrorDataStore,
  private val features: Features
) : OrderOrBillFallbackDecider, OrderFallbackErrorNotifier {

  /**
   * Receives a timeout status for the merchant, based on when the merchant either experienced an
   * Order server error or potentially crashed partway through an order workflow.
   *
   * If [Features.Feature.ORDERS_INTEGRATION_FALLBACK] is disabled, then the non-timeout variant is
   * returned.
   */
  override fun ordersFallbackState(): OrdersFallbackState {
    // With the flag off, stored timestamps are ignored entirely and the clock and data store are
    // never read.
    if (!features.isEnabled(Feature.ORDERS_INTEGRATION_FALLBACK)) {
      return NoOrdersFallbackTimeout
    }

    val now = currentTime.instant()
    // Both checks run on their own, so one state can carry both NetworkError and AppCrash.
    val timeoutReasons = mutableSetOf<FallbackReason>()

    if (isInLastServerErrorTimeout(now)) {
      timeoutReasons.add(FallbackReason.NetworkError)
    }

    if (isInLastIncompleteCheckoutTimeout(now)) {
      timeoutReasons.add(FallbackReason.AppCrash)
    }

    return if (timeoutReasons.isNotEmpty()) {
      InOrdersFallbackTimeout(timeoutReasons)
    } else {
      NoOrdersFallbackTimeout
    }
  }

  /**
   * No stored timestamp means no timeout. The window ends just before the stored instant plus one
   * day: an error at 10:00 on one day stays in timeout until just before 10:00 the next day.
   */
  private fun isInLastServerErrorTimeout(now: Instant) =
    dataStore.lastServerErrorInstant?.let { lastTimestamp ->
      now.isBefore(lastTimestamp.plus(TIMEOUT_DURATION))
    } ?: false

  private fun isInLastIncompleteCheckoutTimeout(now: Instant) =
    dataStore.lastIncompleteCheckoutInstant?.let { lastTimestamp ->
      now.isBefore(lastTimestamp.plus(TIMEOUT_DURATION))
    } ?: false

  /**
   * Stamped when an order begins. If the app dies before notifyOrdersCompleted, the stamp stays
   * and later reads as AppCrash for a day.
   */
  override fun notifyOrdersStarted() {
    dataStore.lastIncompleteCheckoutInstant = currentTime.instant()
  }

  override fun notifyOrdersCompleted() {
    // Null deletes the stored value, which ends any AppCrash timeout at once.
    dataStore.lastIncompleteCheckoutInstant = null
  }

  override fun notifyOrderFallbackError() {
    dataStore.lastServerErrorInstant = currentTime.instant()
    analytics.logEvent(OrdersFallbackAnalytics.OrdersFallbackErrorEvent())
  }

  companion object {
    private val TIMEOUT_DURATION = Duration.ofDays(1)
  }
}
