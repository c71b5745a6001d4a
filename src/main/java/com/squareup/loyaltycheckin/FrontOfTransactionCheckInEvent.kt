/*
 * Defines a closed, Parcelable set of front-of-transaction check-in events, so each event can be
 * written to and restored from a Parcel, carrying only its own fields.
 */
package com.squareup.loyaltycheckin

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class FrontOfTransactionCheckInEvent : Parcelable {
  @Parcelize data class SubmitPhoneNumber(val phoneNumber: String) : FrontOfTransactionCheckInEvent()

  /**
   * Events without fields are singleton objects rather than data classes, so every Done is the
   * same instance.
   */
  @Parcelize object Done : FrontOfTransactionCheckInEvent()

  @Parcelize data class RedeemReward(val tier: Tier) : FrontOfTransactionCheckInEvent()

  @Parcelize data class ShowEditRewardTier(
    val tierIndex: Int,
    val quantity: Int
  ) : FrontOfTransactionCheckInEvent()

  @Parcelize data class UpdateRewardTierQuantity(val quantity: Int) : FrontOfTransactionCheckInEvent()

  @Parcelize object ConfirmEditRewardTier : FrontOfTransactionCheckInEvent()
}
