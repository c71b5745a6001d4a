/*
 * Answers order-hub questions from one account-status response plus the feature flags. Values read
 * from the response go through null-safe calls, so a missing features or orderhub block yields
 * null, or false for the throttle flag, instead of throwing. The capability flags come only from
 * Features, and a few getters need two conditions to hold at once.
 */
package com.squareup.settings.server

import com.squareup.server.account.status.AccountStatusResponse
import com.squareup.settings.server.Features.Feature

class OrderHubSettings(
  private val accountStatusResponse: AccountStatusResponse,
  private val features: Features
) {
  /** A sync period of 0 is treated as unset. */
  val orderHubSyncPeriodWithNotifications: Long?
    get() {
      val syncPeriodWithNotifications =
        accountStatusResponse.features?.order_hub_sync_period_with_notifications
      // takeIf maps a zero period to null, so callers see 0 and an absent value the same way,
      // while a value such as 30000 passes through unchanged.
      return syncPeriodWithNotifications.takeIf { it != 0L }
    }

  /** A sync period of 0 is treated as unset. */
  val orderHubSyncPeriodWithoutNotifications: Long?
    get() {
      val syncPeriodWithNotifications =
        accountStatusResponse.features?.order_hub_sync_period_without_notifications
      return syncPeriodWithNotifications.takeIf { it != 0L }
    }

  val automaticActionMaxAgeSeconds: Long?
    get() = accountStatusResponse.features?.orderhub?.automatic_action_max_age_seconds

  val canSupportUpcomingOrders: Boolean
    get() = features.isEnabled(Feature.ORDERHUB_SUPPORTS_UPCOMING_ORDERS)

  val canSupportEcomDeliveryOrders: Boolean
    get() = features.isEnabled(Feature.ORDERHUB_SUPPORTS_ECOM_DELIVERY_ORDERS)

  /**
   * Both flags must be on, and the applet rollout flag also gates isEnabledInDeviceProfile, so
   * turning it off hides both.
   */
  val canShowQuickActionsSetting: Boolean
    get() =
      features.isEnabled(Feature.ORDERHUB_SHOW_QUICK_ACTIONS_SETTING)
        && features.isEnabled(Feature.ORDERHUB_APPLET_ROLLOUT)

  val allowBazaarOrders: Boolean
    get() = features.isEnabled(Feature.ORDERHUB_ALLOW_BAZAAR_ORDERS)

  val hasBazaarOnlineStore: Boolean
    get() = features.isEnabled(Feature.HAS_BAZAAR_ONLINE_STORE)

  val allowOrdersSearch: Boolean
    get() = features.isEnabled(Feature.ORDERHUB_CAN_SEARCH_ORDERS)

  /**
   * Defaults to false when either the features or the orderhub block is missing.
   */
  val throttleOrdersSearch: Boolean
    get() = accountStatusResponse.features?.orderhub?.throttle_order_search ?: false

  val ordersSearchRange: Long?
    get() = accountStatusResponse.features?.orderhub?.default_search_range_millis

  val ordersSearchRangeThrottled: Long?
    get() = accountStatusResponse.features?.orderhub?.throttled_search_range_millis

  val allowCurbsidePickupDetails: Boolean
    get() = features.isEnabled(Feature.ORDERHUB_ALLOW_CURBSIDE_PICKUP_DETAILS)

  /**
   * True only when the applet rollout feature is on and the use_order_hub preference is true; a
   * null preference counts as off.
   */
  fun isEnabledInDeviceProfile(): Boolean {
    val isValidFeature = features.isEnabled(Feature.ORDERHUB_APPLET_ROLLOUT)
    return isValidFeature &&
      (AccountStatusSettings.getPreferences(accountStatusResponse).use_order_hub ?: false)
  }
}
