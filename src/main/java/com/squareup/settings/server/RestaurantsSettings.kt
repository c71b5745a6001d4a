/*
 * Answers restaurant options by combining feature flags with account preferences. Each getter
 * reads the preferences again through AccountStatusSettings.getPreferences, so this class keeps no
 * copy of them.
 */
package com.squareup.settings.server

import com.squareup.server.account.status.AccountStatusResponse
import com.squareup.settings.server.Features.Feature

class RestaurantsSettings(
  private val accountStatusResponse: AccountStatusResponse,
  private val features: Features
) {
  enum class BehaviorAfterAddingItem {
    RETURN_TO_HOME_SCREEN,
    REMAIN_ON_CURRENT_SCREEN
  }

  fun getBehaviorAfterAddingItem(): BehaviorAfterAddingItem {
    val preference =
      AccountStatusSettings.getPreferences(accountStatusResponse).behavior_after_adding_item
    // Only the exact string REMAIN_ON_CURRENT_SCREEN selects staying; null, other casing or any
    // other value falls back to returning home.
    return when (preference) {
      "REMAIN_ON_CURRENT_SCREEN" -> BehaviorAfterAddingItem.REMAIN_ON_CURRENT_SCREEN
      else -> BehaviorAfterAddingItem.RETURN_TO_HOME_SCREEN
    }
  }

  val canUseTableManagement: Boolean
    get() = features.isEnabled(Feature.USE_TABLE_MANAGEMENT)

  /**
   * Needs both the feature flag and an explicit true preference; a null preference means off, as
   * it does for inventory availability below.
   */
  val canUseAutoGratuity: Boolean
    get() =
      (features.isEnabled(Feature.USE_AUTOMATIC_GRATUITY)
        && (AccountStatusSettings.getPreferences(accountStatusResponse).use_auto_gratuity == true))

  val canUseInventoryAvailability: Boolean
    get() =
      features.isEnabled(Feature.INVENTORY_AVAILABILITY)
        && AccountStatusSettings.getPreferences(accountStatusResponse)
        .can_use_inventory_availability == true
}
