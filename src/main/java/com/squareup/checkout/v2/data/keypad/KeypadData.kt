/*
 * Parcelable keypad state: either a Money amount or the NoKeypadAmount singleton.
 */
package com.squareup.checkout.v2.data.keypad

import android.os.Parcelable
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

sealed class KeypadData : Parcelable {
  @Parcelize
  data class HasKeypadAmount(val amount: Money) : KeypadData()

  @Parcelize
  object NoKeypadAmount : KeypadData() {
    /**
     * Gives the singleton a readable name instead of the default class-name-and-hash string.
     */
    override fun toString() = "NoKeypadAmount"
  }
}
