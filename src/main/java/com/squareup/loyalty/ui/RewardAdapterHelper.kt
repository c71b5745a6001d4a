/*
 * Builds display wrappers for the loyalty reward tiers and decides whether each tier shows as
 * applied, clickable or disabled. createRewardWrapperList reads the tiers from LoyaltySettings,
 * converts each to the client proto, and maps the contact's point total through
 * createRewardWrapper. It then joins the per-tier streams into one list that is rebuilt whenever
 * the total changes.
 */
package com.squareup.loyalty.ui

import com.squareup.checkout.HoldsCoupons
import com.squareup.loyalty.LoyaltySettings
import com.squareup.loyalty.PointsTermsFormatter
import com.squareup.protos.client.loyalty.RewardTier
import com.squareup.sdk.reader.api.R
import io.reactivex.Observable
import javax.inject.Inject

/** Tweaks between showing rewards in a cart or a loyalty applet  */
@Deprecated(
    "Use RewardRecyclerViewHelper when feature flag [DISCOUNT_APPLY_MULTIPLE_COUPONS] is on"
)
open class RewardAdapterHelper @Inject internal constructor(
  val loyaltySettings: LoyaltySettings,
  val pointsTermsFormatter: PointsTermsFormatter
) {

  fun createRewardWrapper(
    rewardTier: RewardTier,
    isAppliedToCart: Boolean,
    contactPoints: Int = 0,
    applyEvent: () -> Unit
  ): RewardWrapper {
    val wrapper: RewardWrapper
    // Being applied wins over the points check. Otherwise 100 contact points against an 80-point
    // tier gives Clickable, and 50 gives Disabled. The name and points must be non-null, or the !!
    // throws.
    if (isAppliedToCart) {
      wrapper = RewardWrapper(
          rewardTier.name!!,
          pointsTermsFormatter.points(
              rewardTier.points!!,
              R.string.points_redeem_button_applied
          ),
          RewardWrapper.Type.AppliedToCart
      )
    } else if (contactPoints >= rewardTier.points!!) {
      wrapper = RewardWrapper(
          rewardTier.name!!,
          pointsTermsFormatter.points(
              rewardTier.points, R.string.points_redeem_button
          ),
          RewardWrapper.Type.Clickable(applyEvent)
      )
    } else {
      wrapper = RewardWrapper(
          rewardTier.name!!,
          pointsTermsFormatter.points(
              rewardTier.points,
              R.string.points_redeem_button_disabled
          ),
          RewardWrapper.Type.Disabled
      )
    }
    return wrapper
  }

  /**
   * Creates a list of rewards with a disabled apply button if we don't have enough points, or
   * marked as applied if the reward is currently applied to the cart
   *
   * @param applyEvent when the apply reward button is clicked
   * @return an observable list of RewardWrappers.
   */
  fun createRewardWrapperList(
    contactPointTotal: Observable<Int>,
    holdsCoupons: HoldsCoupons?,
    applyEvent: (RewardTier) -> Unit
  ): Observable<List<RewardWrapper>> {
    val list = ArrayList<Observable<RewardWrapper>>()

    if (loyaltySettings.rewardTiers() != null) {
      for (tier in loyaltySettings.rewardTiers()!!) {

        // With no cart the total is fixed at 0, so every tier that costs more than 0 points shows
        // as disabled.
        val contactPointTotalObs =
          if (holdsCoupons != null) contactPointTotal else Observable.just(0)

        // The tier counts as applied when the cart holds any coupon with its definition token. A
        // null or empty list means it is not applied.
        val couponAdded = holdsCoupons?.getAllAddedCoupons(tier.coupon_definition_token)
        val isEnabled = couponAdded.isNullOrEmpty()

        list.add(contactPointTotalObs
            .map { total ->
                createRewardWrapper(
                    tier.toRewardTier(),
                    !isEnabled,
                    total,
                    { applyEvent(tier.toRewardTier()) }
                )
            }
        )
      }
    }

    val rewardWrapperListObs: Observable<List<RewardWrapper>>
    if (list.isEmpty()) {
      // combineLatest with no sources completes without emitting, so an empty tier list would
      // never reach subscribers without this explicit empty emission.
      rewardWrapperListObs = Observable.just(ArrayList())
    } else {
      // Emits only after every tier stream has emitted once, then again on each new total. The
      // combined values arrive untyped, so each one is cast back.
      rewardWrapperListObs =
        Observable.combineLatest(list) { rewardWrapperArray ->
          rewardWrapperArray.map { rewardWrapper -> rewardWrapper as RewardWrapper }.toList()
        }
    }

    return rewardWrapperListObs
  }
}
