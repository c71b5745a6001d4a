/*
 * Wraps the entry screen data with numpad visibility and a raw phone number string, parcelable
 * together as one value.
 */
package com.squareup.loyalty.enrollment

import kotlinx.android.parcel.Parcelize

@Parcelize data class X2LoyaltyEnrollmentEntryScreenData(
  val data: LoyaltyEnrollmentEntryScreen.LoyaltyEnrollmentEntryScreenData,
  val showingNumpad: Boolean,
  val rawPhoneNumber: String
) : LoyaltyEnrollmentScreen.LoyaltyEnrollmentScreenData
