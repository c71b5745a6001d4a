/*
 * Either an applied comp carrying its description text, or the NoComp singleton.
 */
package com.squareup.checkout.v2.data.cart.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class CompData : Parcelable {
  @Parcelize
  data class CompApplied(
    val description: TextData
  ) : CompData()

  @Parcelize
  object NoComp : CompData()
}
