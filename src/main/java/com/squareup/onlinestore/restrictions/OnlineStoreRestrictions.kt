package com.squareup.onlinestore.restrictions

import com.squareup.shared.catalog.models.CatalogItem
import com.squareup.shared.catalog.models.CatalogItemVariation

/**
 * Feature gates and item checks for online checkout. Both validateOnlineCheckoutForItem overloads
 * return Success, or Failure holding the error types that applied.
 */
interface OnlineStoreRestrictions {

  /**
   * Whether Online Checkout settings entry is enabled.
   */
  fun isOnlineCheckoutSettingsEntryEnabled(): Boolean

  /**
   * Whether Online Checkout tender option is enabled.
   */
  fun isOnlineCheckoutTenderOptionEnabled(): Boolean

  /**
   * Whether Checkout Links Buy Button option is enabled.
   */
  fun isCheckoutLinksBuyButtonEnabled(): Boolean

  /**
   * Whether Buy Links with Silent Auth is enabled.
   */
  fun isBuyLinksWithSilentAuthEnabled(): Boolean

  /**
   * Whether Online Checkout Pay Links is enabled.
   */
  fun isOnlineCheckoutPayLinksEnabled(): Boolean

  /**
   * Whether Online Checkout Donations is enabled.
   */
  fun isOnlineCheckoutSettingsDonationsEnabled(): Boolean

  /**
   * Whether Online Checkout Item Links is enabled.
   */
  fun isOnlineCheckoutSettingsItemLinksEnabled(): Boolean

  fun manageDtcSettings(): Boolean

  fun isDtcSettingsSalesTaxEnabled(): Boolean

  fun isCustomerFacingNameEnabled(): Boolean

  fun isOnlineCheckoutCheckoutFlowV2Enabled(): Boolean

  /**
   * Validates a [CatalogItem] and its [CatalogItemVariation] objects for online checkout
   * and returns a list of error types if the item is invalid.
   */
  fun validateOnlineCheckoutForItem(
    item: CatalogItem,
    variations: List<CatalogItemVariation>
  ): OnlineCheckoutItemValidationResult

  /**
   * Validates [CatalogItemVariation] names for online checkout
   * and returns a list of error types if the item is invalid.
   */
  fun validateOnlineCheckoutForItem(
    variationNames: List<String>
  ): OnlineCheckoutItemValidationResult
}
