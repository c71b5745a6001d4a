/*
 * Answers online store gating questions and forwards item validation. Each boolean method is true
 * only when its feature flag is on and the account has exactly one active merchant unit. Both
 * validateOnlineCheckoutForItem overloads return the injected OnlineCheckoutItemValidator's result
 * unchanged.
 */
package com.squareup.onlinestore.restrictions

import com.squareup.server.account.status.MerchantUnit
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature.EDIT_CHECKOUT_TITLE
import com.squareup.settings.server.Features.Feature.ENABLE_BUY_LINKS_SILENT_AUTH
import com.squareup.settings.server.Features.Feature.ENABLE_ONLINE_CHECKOUT_SETTINGS_DONATIONS
import com.squareup.settings.server.Features.Feature.ENABLE_ONLINE_CHECKOUT_SETTINGS_ITEM_LINKS
import com.squareup.settings.server.Features.Feature.ENABLE_PAY_LINKS_ON_CHECKOUT
import com.squareup.settings.server.Features.Feature.MANAGE_DTC_SETTINGS
import com.squareup.settings.server.Features.Feature.ONLINE_CHECKOUT_CHECKOUT_FLOW_V2
import com.squareup.settings.server.Features.Feature.SHOW_BUY_BUTTON
import com.squareup.settings.server.Features.Feature.SHOW_CHECKOUT_LINKS_SETTINGS
import com.squareup.settings.server.Features.Feature.SHOW_DTC_SETTINGS_SALES_TAX
import com.squareup.settings.server.Features.Feature.SHOW_PAY_ONLINE_TENDER_OPTION
import com.squareup.shared.catalog.models.CatalogItem
import com.squareup.shared.catalog.models.CatalogItemVariation
import javax.inject.Inject

/**
 * Nothing is cached here: each call reads features and account settings again, so results can
 * change between calls.
 */
class RealOnlineStoreRestrictions @Inject constructor(
  private val features: Features,
  private val accountStatusSettings: AccountStatusSettings,
  private val onlineCheckoutItemValidator: OnlineCheckoutItemValidator
) : OnlineStoreRestrictions {

  override fun isOnlineCheckoutSettingsEntryEnabled(): Boolean {
    // Because && short-circuits, the merchant units are only counted when the flag is on.
    return features.isEnabled(SHOW_CHECKOUT_LINKS_SETTINGS) && isSingleSellerLocationActive()
  }

  override fun isOnlineCheckoutTenderOptionEnabled(): Boolean {
    return features.isEnabled(SHOW_PAY_ONLINE_TENDER_OPTION) && isSingleSellerLocationActive()
  }

  override fun isCheckoutLinksBuyButtonEnabled(): Boolean {
    return features.isEnabled(SHOW_BUY_BUTTON) && isSingleSellerLocationActive()
  }

  override fun isBuyLinksWithSilentAuthEnabled(): Boolean {
    return features.isEnabled(ENABLE_BUY_LINKS_SILENT_AUTH) && isSingleSellerLocationActive()
  }

  override fun isOnlineCheckoutPayLinksEnabled(): Boolean {
    return features.isEnabled(ENABLE_PAY_LINKS_ON_CHECKOUT) && isSingleSellerLocationActive()
  }

  override fun isOnlineCheckoutSettingsDonationsEnabled(): Boolean {
    return features.isEnabled(ENABLE_ONLINE_CHECKOUT_SETTINGS_DONATIONS) &&
      isSingleSellerLocationActive()
  }

  override fun isOnlineCheckoutSettingsItemLinksEnabled(): Boolean {
    return features.isEnabled(ENABLE_ONLINE_CHECKOUT_SETTINGS_ITEM_LINKS) &&
      isSingleSellerLocationActive()
  }

  override fun manageDtcSettings(): Boolean {
    return features.isEnabled(MANAGE_DTC_SETTINGS) && isSingleSellerLocationActive()
  }

  override fun isDtcSettingsSalesTaxEnabled(): Boolean {
    return features.isEnabled(SHOW_DTC_SETTINGS_SALES_TAX) &&
      isSingleSellerLocationActive()
  }

  override fun isCustomerFacingNameEnabled(): Boolean {
    return features.isEnabled(EDIT_CHECKOUT_TITLE) &&
      isSingleSellerLocationActive()
  }

  override fun isOnlineCheckoutCheckoutFlowV2Enabled(): Boolean {
    return features.isEnabled(ONLINE_CHECKOUT_CHECKOUT_FLOW_V2) &&
      isSingleSellerLocationActive()
  }

  /**
   * Counts the merchant units treated as active, where a null unit falls back to
   * MerchantUnit.DEFAULT_ACTIVE, and returns true only for a count of exactly one. A null
   * merchantUnits list gives null, which is not equal to 1, so the result is false, and an empty
   * list counts 0. Example: units active, inactive and null count 2 when DEFAULT_ACTIVE is true,
   * so the result is false.
   */
  private fun isSingleSellerLocationActive() =
    accountStatusSettings.merchantUnits?.count { it?.active ?: MerchantUnit.DEFAULT_ACTIVE } == 1

  override fun validateOnlineCheckoutForItem(
    item: CatalogItem,
    variations: List<CatalogItemVariation>
  ): OnlineCheckoutItemValidationResult {
    // The validator's rules apply as they are: duplicate names or 120 or more variations produce
    // Failure.
    return onlineCheckoutItemValidator.validate(item, variations)
  }

  override fun validateOnlineCheckoutForItem(
    variationNames: List<String>
  ): OnlineCheckoutItemValidationResult {
    return onlineCheckoutItemValidator.validate(variationNames)
  }

  /**
   * This copy is not linked in code to the validator's constant, so both values must be changed
   * together to stay equal.
   */
  companion object {
    /**
     * Same limit as [OnlineCheckoutItemValidator.MAX_NUM_VARIATIONS].
     */
    const val MAX_NUM_VARIATIONS = 120
  }
}
