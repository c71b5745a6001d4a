/*
 * Looks up coupons through CouponsService for a text query and narrows the result to the coupon
 * shapes that getSupportedCoupons accepts. The deprecated lookup returns a shared empty response
 * for blank queries. Otherwise it checks status.success through rejectIfNot and swaps in the
 * filtered coupon list; any result that is not HandleSuccess becomes the empty response. lookupV2
 * sends the query as given and returns the raw SuccessOrFailure, with no blank check, status check
 * or filtering.
 */
package com.squareup.loyalty

import com.squareup.protos.client.coupons.Coupon
import com.squareup.protos.client.coupons.LookupCouponsRequest
import com.squareup.protos.client.coupons.LookupCouponsResponse
import com.squareup.protos.client.coupons.Scope
import com.squareup.receiving.SuccessOrFailure
import com.squareup.server.coupons.CouponsService
import com.squareup.util.Strings
import io.reactivex.Single
import javax.inject.Inject

class CouponsServiceHelper @Inject constructor(
  private val coupons: CouponsService
) {

  companion object {
    /**
     * Shared response with an empty coupon list, emitted both for blank queries and for failed
     * lookups.
     */
    internal val EMPTY_LOOKUP_COUPONS_RESPONSE = LookupCouponsResponse.Builder()
        .coupon(emptyList())
        .build()

    /**
     * Keeps only coupons without a condition whose reward is either a plain cart reward or a
     * single-quantity item reward constrained by category or variation.
     */
    fun getSupportedCoupons(coupons: List<Coupon>): List<Coupon> =
        coupons.filter {
          // A coupon with any condition is dropped, whatever its reward.
          if (it.condition != null) return@filter false

          // A coupon with no reward at all is kept.
          val localReward = it.reward ?: return@filter true

          // Any scope other than CART or ITEM is dropped.
          when (localReward.scope) {
            Scope.CART -> {
              // A cart reward survives only with constraint type UNKNOWN and zero item
              // constraints, so a cart reward carrying one item constraint is dropped.
              val isItemScope = it.item_constraint_type == Coupon.ItemConstraintType.UNKNOWN
              val hasNoItemConstraint = it.reward.item_constraint.size <= 0

              isItemScope && hasNoItemConstraint
            }
            Scope.ITEM -> {
              // An item reward needs a CATEGORY or VARIATION constraint type, exactly one
              // constraint, and a quantity of exactly 1. For example, a reward with quantity 2 or
              // with two constraints is dropped.
              val isConstraintByVariationOrCategory = it.item_constraint_type == Coupon.ItemConstraintType.CATEGORY || it.item_constraint_type == Coupon.ItemConstraintType.VARIATION

              if (!isConstraintByVariationOrCategory) return@filter false
              if (it.reward.item_constraint.size != 1) return@filter false
              if (it.reward.item_constraint[0].quantity == null) return@filter false

              // The null check above returns first, so this !! cannot throw.
              val quantity = it.reward.item_constraint[0].quantity!!

              quantity == 1
            }
            else -> false
          }
        }
  }

  @Deprecated("LOYALTY-3530 Use version that is more workflow compatible")
  fun lookup(query: String?): Single<LookupCouponsResponse> {
    // A blank query skips the server call entirely.
    return if (Strings.isBlank(query)) {
      Single.just(EMPTY_LOOKUP_COUPONS_RESPONSE)
    } else {
      val request = LookupCouponsRequest.Builder()
          .query(query)
          .build()

      coupons.lookup(request)
          .successOrFailure()
          .map { SuccessOrFailure.rejectIfNot(it) { response -> response.status.success } }
          .map { coupons ->
            if (coupons is SuccessOrFailure.HandleSuccess) {
              // The response is rebuilt from its own builder, so its other fields stay as the
              // server sent them and only the coupon list is replaced.
              coupons.response.newBuilder()
                  .coupon(getSupportedCoupons(coupons.response.coupon))
                  .build()
            } else {
              EMPTY_LOOKUP_COUPONS_RESPONSE
            }
          }
    }
  }

  /**
   * Callers get unfiltered coupons and must apply getSupportedCoupons themselves if they need it.
   */
  fun lookupV2(query: String): Single<SuccessOrFailure<LookupCouponsResponse>> {
    val request = LookupCouponsRequest.Builder()
        .query(query)
        .build()

    return coupons.lookup(request)
        .successOrFailure()
  }
}
