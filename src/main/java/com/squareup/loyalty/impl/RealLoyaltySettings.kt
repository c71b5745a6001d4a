/*
 * Answers loyalty questions for checkout and enrollment from two sources: the current account
 * status response and three locally stored preferences. Each program query fetches a fresh status
 * response from the provider. It also passes that response through the private points-type check,
 * so a program only counts when its type is POINTS. The preference getters give a fixed default
 * until a value has been set. The setters write straight to those preferences, so observers see
 * the change.
 */
package com.squareup.loyalty.impl

import com.f2prateek.rx.preferences2.Preference
import com.squareup.loyalty.LoyaltyScreenTimeout
import com.squareup.loyalty.LoyaltyScreensEnabled
import com.squareup.loyalty.LoyaltySettings
import com.squareup.loyalty.PointsTerms
import com.squareup.loyalty.ShowNonQualifyingLoyaltyEvents
import com.squareup.sdk.reader.api.R
import com.squareup.server.account.status.AccountStatusResponse
import com.squareup.server.account.status.AccrualRules
import com.squareup.server.account.status.ExpirationPolicy
import com.squareup.server.account.status.LoyaltyProgram
import com.squareup.server.account.status.RewardTier
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.util.Res
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Provider

class RealLoyaltySettings @Inject constructor(
    private val statusResponseProvider: Provider<AccountStatusResponse>,
    private val accountStatusSettings: AccountStatusSettings,
    private val res: Res,
    @LoyaltyScreensEnabled
    private val loyaltyScreensEnabled: Preference<Boolean>,
    @ShowNonQualifyingLoyaltyEvents
    private val showNonQualifyingLoyaltyEvents: Preference<Boolean>,
    @LoyaltyScreenTimeout
    private val loyaltyScreenTimeoutSeconds: Preference<Long>
) : LoyaltySettings {

    /**
     * Gives false when there are no merchant profile settings.
     */
    override fun shouldShowMerchantBackgroundInCheckout(): Boolean {
        val merchantProfileSettings = accountStatusSettings.merchantProfileSettings
        return merchantProfileSettings?.shouldUseCuratedImageForReceipt() ?: false
    }

    /**
     * Requires both ACTIVE status and POINTS type. For example, an ACTIVE program of another type
     * gives false.
     */
    override fun isLoyaltyProgramActive(): Boolean {
        val statusResponse = statusResponse()
        val loyaltyProgram = statusResponse.loyalty_program
        return loyaltyProgram?.program_status === LoyaltyProgram.ProgramStatus.ACTIVE && isPointsProgram
    }

    /**
     * Unlike isLoyaltyProgramActive, an INACTIVE points program also counts here. A null program,
     * or any other status, gives false.
     */
    override fun hasLoyaltyProgram(): Boolean {
        val statusResponse = statusResponse()
        val loyaltyProgram = statusResponse.loyalty_program
        val programValid = loyaltyProgram?.program_status === LoyaltyProgram.ProgramStatus.ACTIVE ||
            loyaltyProgram?.program_status === LoyaltyProgram.ProgramStatus.INACTIVE
        return programValid && isPointsProgram
    }

    /**
     * Only INACTIVE blocks redeeming. A points program with any other status, or no status, gives
     * true. With no program at all the points check fails, so the result is false.
     */
    override fun canRedeemPoints(): Boolean {
        val statusResponse = statusResponse()
        val loyaltyProgram = statusResponse.loyalty_program
        return loyaltyProgram?.program_status !== LoyaltyProgram.ProgramStatus.INACTIVE && isPointsProgram
    }

    override fun qualifyingPurchaseDescription(): String? {
        val statusResponse = statusResponse()
        val loyaltyProgram = statusResponse.loyalty_program
        return loyaltyProgram?.qualifying_purchase_description
    }

    /**
     * Shared by the status checks above, so each of them also needs program_type POINTS.
     */
    private val isPointsProgram: Boolean
        get() {
            val statusResponse = statusResponse()
            val loyaltyProgram = statusResponse.loyalty_program
            return loyaltyProgram?.program_type === LoyaltyProgram.LoyaltyProgramType.POINTS
        }

    override fun pointsTerms(): PointsTerms {
        val statusResponse = statusResponse()
        val loyaltyProgram = statusResponse.loyalty_program
        // A missing terminology block falls back to the bundled default strings. A present block
        // must have both one and other set, or the non-null assertions throw.
        val terms = loyaltyProgram?.points_terminology
        return if (terms == null) {
            val singular =
                res.getString(R.string.loyalty_points_default_singular)
            val plural = res.getString(R.string.loyalty_points_default_plural)
            PointsTerms(singular, plural)
        } else {
            PointsTerms(terms.one!!, terms.other!!)
        }
    }

    override fun accrualRules(): AccrualRules? {
        val statusResponse = statusResponse()
        val loyaltyProgram = statusResponse.loyalty_program
        return loyaltyProgram?.accrual_rules
    }

    override fun rewardTiers(): List<RewardTier>? {
        val statusResponse = statusResponse()
        val loyaltyProgram = statusResponse.loyalty_program
        return loyaltyProgram?.reward_tiers
    }

    override fun getExpirationPolicy(): ExpirationPolicy? {
        return statusResponse().loyalty_program?.expiration_policy
    }

    /** @return null if there is no user or the user has no subunit name set.
     */
    override fun getSubunitName(): String? {
        return statusResponse().user?.subunit_name
    }

    override fun getMerchantName(): String {
        // Prefers the subunit name over the business name, and gives an empty string when neither
        // is known.
        val currentSubunitName = accountStatusSettings.userSettings?.subunitName
        return if (currentSubunitName != null) {
            currentSubunitName
        } else {
            accountStatusSettings.userSettings?.businessName ?: ""
        }
    }

    override fun getMerchantProfileImageUrl(): String? {
        return accountStatusSettings.userSettings?.profileImageUrl
    }

    private fun statusResponse(): AccountStatusResponse {
        return statusResponseProvider.get()
    }

    /**
     * See [.isLoyaltyScreensEnabledObservable]
     */
    override fun isLoyaltyScreensEnabled(): Boolean {
        // An unset preference counts as enabled.
        return if (loyaltyScreensEnabled.isSet) {
            loyaltyScreensEnabled.get()
        } else true
    }

    /**
     * Emits immediately, and proceeding values are delivered by the shared pref.
     */
    override fun isLoyaltyScreensEnabledObservable(): Observable<Boolean> {
        // The prepended value is read when this method is called, not when a subscriber
        // subscribes. It already has the default applied.
        return loyaltyScreensEnabled.asObservable()
            .startWith(isLoyaltyScreensEnabled())
    }

    /**
     * See [.isLoyaltyScreensEnabledObservable]
     */
    override fun setLoyaltyScreensEnabled(value: Boolean) {
        loyaltyScreensEnabled.set(value)
    }

    override fun showNonQualifyingLoyaltyEvents(): Boolean {
        // Defaults to showing these events until the preference is set.
        return if (showNonQualifyingLoyaltyEvents.isSet) {
            showNonQualifyingLoyaltyEvents.get()
        } else true
    }

    override fun setShowNonQualifyingLoyaltyEvents(value: Boolean) {
        showNonQualifyingLoyaltyEvents.set(value)
    }

    override fun getLoyaltyScreenTimeoutSeconds(): Long {
        return if (loyaltyScreenTimeoutSeconds.isSet) {
            loyaltyScreenTimeoutSeconds.get()
        } else DEFAULT_TIMEOUT_SECONDS
    }

    override fun getLoyaltyScreenTimeoutMillis(): Int {
        // With the default of 60 seconds, this gives 60000 ms. The result is narrowed to Int.
        return TimeUnit.SECONDS.toMillis(getLoyaltyScreenTimeoutSeconds()).toInt()
    }

    override fun setLoyaltyScreenTimeoutSeconds(value: Long) {
        loyaltyScreenTimeoutSeconds.set(value)
    }

    companion object {
        /**
         * Used only while the timeout preference has never been set.
         */
        private const val DEFAULT_TIMEOUT_SECONDS = 60L
    }
}
