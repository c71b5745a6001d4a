/*
 * Stands in for LoyaltySettings where there is no loyalty program. Queries report loyalty off,
 * false or absent, and the enabled observable emits a single false. The timeout getters,
 * pointsTerms and every setter throw UnsupportedOperationException, so any path that reaches them
 * with these settings fails at runtime.
 */
package com.squareup.loyalty

import com.squareup.server.account.status.AccrualRules
import com.squareup.server.account.status.ExpirationPolicy
import com.squareup.server.account.status.RewardTier
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Implementation of loyalty settings used by POS applications that do not have loyalty.
 */
class NoLoyaltySettings @Inject constructor() : LoyaltySettings {
  override fun shouldShowMerchantBackgroundInCheckout(): Boolean = false
  override fun getMerchantName(): String = ""
  override fun getMerchantProfileImageUrl(): String? = null
  /**
   * Throws instead of returning a default, so any timing computed for loyalty screens fails here.
   */
  override fun getLoyaltyScreenTimeoutMillis(): Int = throw UnsupportedOperationException("NoLoyaltySettings.class shouldn't be used")
  override fun showNonQualifyingLoyaltyEvents(): Boolean = false
  /**
   * The setter throws even though the matching getter quietly returns false.
   */
  override fun setShowNonQualifyingLoyaltyEvents(value: Boolean) = throw UnsupportedOperationException("NoLoyaltySettings.class shouldn't be used")
  override fun pointsTerms(): PointsTerms = throw UnsupportedOperationException("NoLoyaltySettings.class shouldn't be used")
  override fun getLoyaltyScreenTimeoutSeconds(): Long = throw UnsupportedOperationException("NoLoyaltySettings.class shouldn't be used")
  override fun setLoyaltyScreenTimeoutSeconds(value: Long) = throw UnsupportedOperationException("NoLoyaltySettings.class shouldn't be used")
  /**
   * Emits false once and completes.
   */
  override fun isLoyaltyScreensEnabledObservable(): Observable<Boolean> = Observable.just(false)
  override fun isLoyaltyScreensEnabled(): Boolean = false
  override fun setLoyaltyScreensEnabled(value: Boolean) = throw UnsupportedOperationException("NoLoyaltySettings.class shouldn't be used")
  override fun isLoyaltyProgramActive(): Boolean = false
  /**
   * With null rules, LoyaltyRulesFormatter falls through to qualifyingPurchaseDescription, which
   * is also null here.
   */
  override fun accrualRules(): AccrualRules? = null
  override fun canRedeemPoints(): Boolean = false
  override fun getExpirationPolicy(): ExpirationPolicy? = null
  override fun qualifyingPurchaseDescription(): String? = null
  override fun rewardTiers(): List<RewardTier>? = null
  override fun getSubunitName(): String? = null
  override fun hasLoyaltyProgram(): Boolean = false
}
