/*
 * Each screen exposes its state as data, which must be Parcelable.
 */
package com.squareup.loyalty.enrollment

import android.os.Parcelable

interface LoyaltyEnrollmentScreen {
  val data: LoyaltyEnrollmentScreenData

  interface LoyaltyEnrollmentScreenData : Parcelable
}
