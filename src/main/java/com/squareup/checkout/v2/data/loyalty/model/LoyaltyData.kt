/*
 * Closed set of three loyalty states, each Parcelable through @Parcelize; only the points state
 * carries a value.
 */
package com.squareup.checkout.v2.data.loyalty.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class LoyaltyData : Parcelable {

  @Parcelize
  data class PointsAvailable(val points: Int) : LoyaltyData()

  @Parcelize
  object RewardsAvailable : LoyaltyData()

  @Parcelize
  object NothingAvailable : LoyaltyData()

}
