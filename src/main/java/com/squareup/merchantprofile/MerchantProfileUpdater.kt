package com.squareup.merchantprofile

import com.squareup.address.Address
import com.squareup.receiving.SuccessOrFailure
import com.squareup.server.account.MerchantProfileResponse
import io.reactivex.Single

/**
 * Fetches and updates the merchant profile through [MerchantProfileService].
 */
interface MerchantProfileUpdater {
  fun getMerchantProfile(): Single<SuccessOrFailure<MerchantProfileResponse>>

  /** Foreground version of [updateProfile]. */
  fun updateProfileInForeground(snapshot: MerchantProfileSnapshot): Single<SuccessOrFailure<MerchantProfileResponse>>

  fun updateProfile(snapshot: MerchantProfileSnapshot): Single<SuccessOrFailure<MerchantProfileResponse>>

  /**
   * Updates the merchant business address and passes the result to [action].
   */
  fun updateBusinessAddressAndSubscribe(
    mobileBusiness: Boolean,
    address: Address,
    action: (SuccessOrFailure<MerchantProfileResponse>) -> Unit
  )

  /**
   * Unlike updateBusinessAddressAndSubscribe, this hands back the result as a Single for the
   * caller to subscribe to.
   */
  fun updateBusinessAddress(
    mobileBusiness: Boolean,
    address: Address
  ): Single<SuccessOrFailure<MerchantProfileResponse>>
}
