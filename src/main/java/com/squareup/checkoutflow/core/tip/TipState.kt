/*
 * Parcelable tip-entry state: either quick tip, or custom tip holding the typed input string.
 */
package com.squareup.checkoutflow.core.tip

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class TipState : Parcelable {
  @Parcelize
  object QuickTip : TipState()

  @Parcelize
  data class CustomTip(val tipInput: String) : TipState()
}
