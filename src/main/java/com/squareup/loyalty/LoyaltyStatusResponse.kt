/*
 * Maps loyalty status lookups to LoyaltyStatusResponse. A failed call or a false status.success
 * becomes ErrorRetrievingLoyalty. Otherwise the result is HasLoyalty or NoLoyalty, and both carry
 * the response's coupons.
 */
package com.squareup.loyalty

import com.squareup.loyalty.LoyaltyStatusResponse.ErrorRetrievingLoyalty
import com.squareup.loyalty.LoyaltyStatusResponse.GotStatus
import com.squareup.protos.client.loyalty.GetLoyaltyStatusForContactResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.receiving.SuccessOrFailure.HandleSuccess

fun SuccessOrFailure<GetLoyaltyStatusForContactResponse>.toPointsResponse(): LoyaltyStatusResponse =
    when (this) {
      is HandleSuccess -> response.toPointsResponse()
      else -> ErrorRetrievingLoyalty
    }

fun GetLoyaltyStatusForContactResponse.toPointsResponse(): LoyaltyStatusResponse {
  return if (status.success) {
    // The first entry with both a phone token and a balance is used. HasLoyalty also needs a
    // non-empty account mapping, so a balance without a mapping still yields NoLoyalty.
    val resultWithIdPair = loyalty_status?.firstOrNull {
      it?.customer_identifier?.phone_token != null && it.status?.balance != null
    }
    val hasLoyaltyAccount = loyalty_account?.mappings?.isNotEmpty() ?: false

    when {
      resultWithIdPair != null && hasLoyaltyAccount -> GotStatus.HasLoyalty(
          coupon,
          resultWithIdPair.status.balance,
          resultWithIdPair.customer_identifier.phone_token,
          this
      )
      else -> GotStatus.NoLoyalty(coupon)
    }
  } else ErrorRetrievingLoyalty
}

/**
 * NoLoyalty with no coupons.
 */
fun emptyLoyaltyStatusResponse() = GotStatus.NoLoyalty(emptyList())
