/*
 * Enumerates toast data kinds as a Parcelable enum, so a value can be written to and read from a
 * Parcel.
 */
package com.squareup.tenderpayment

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class ToastDataType : Parcelable {
  NONE,
  CONTACTLESS_REENABLED,
  REMOVE_CHIP_CARD,
  PAYMENT_OUT_OF_RANGE,
  PAYMENT_OUT_OF_RANGE_GIFT_CARD,
  SWIPE_STRAIGHT,
  TRY_AGAIN;
}
