/*
 * Parcelable sealed state for voiding, where only the Voided case carries description text.
 */
package com.squareup.checkout.v2.data.cart.model

import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

sealed class VoidData : Parcelable {

  @Parcelize
  data class Voided(val description: TextData) : VoidData()

  @Parcelize
  object NotVoided : VoidData()
}
