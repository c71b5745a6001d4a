/*
 * Optional text: either a Text wrapping a string or the NoText singleton.
 */
package com.squareup.checkout.v2.data.cart.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class TextData : Parcelable {

  @Parcelize
  data class Text(val text: String) : TextData()

  @Parcelize
  object NoText : TextData()
}
