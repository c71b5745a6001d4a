package com.squareup.loyalty.enrollment

import android.os.Parcelable
import com.squareup.loyalty.MaybeLoyaltyEvent
import kotlinx.android.parcel.Parcelize

/**
 * The possible states of the loyalty enrollment flow.
 */
sealed class LoyaltyEnrollmentState : Parcelable {

  /**
   * State while we wait for a [MaybeLoyaltyEvent.LoyaltyEvent] to exist.
   */
  @Parcelize object WaitingForLoyaltyEvent : LoyaltyEnrollmentState()

  /**
   * State while we are showing the enrollment entry screen.
   *
   * [isPhoneTextFromPrefill] tells whether [phoneText] came from a prefilled phone rather than
   * from the user.
   *
   * [screenCreationTimeMillis] is the time at which the entry screen was created.
   */
  @Parcelize
  data class EnrollmentEntry(
    val loyaltyEvent: MaybeLoyaltyEvent.LoyaltyEvent,
    val phoneText: String,
    val isPhoneTextFromPrefill: Boolean,
    val screenCreationTimeMillis: Long
  ) : LoyaltyEnrollmentState()

  /**
   * State when we are showing enrollment for an account with zero points.
   */
  @Parcelize
  data class ShowingZeroPointsEnrollment(
    val loyaltyEvent: MaybeLoyaltyEvent.LoyaltyEvent
  ) : LoyaltyEnrollmentState()

  /**
   * State while points are being accumulated, either to a manually entered phone or to a
   * prefilled one, as described by [enrollType].
   */
  @Parcelize
  data class Accumulating(
    val loyaltyEvent: MaybeLoyaltyEvent.LoyaltyEvent,
    val enrollType: AccumulateType
  ) : LoyaltyEnrollmentState()

  /**
   * State when we are showing enrolled status windows.
   *
   * @param [pointsEarned] The points earned by the enrollment.
   * @param [currentPoints] The total points, or null when they are not known.
   */
  @Parcelize
  data class EnrolledStatus(
    val pointsEarned: Int,
    val currentPoints: Int?,
    val sendMyStatusState: LoyaltyEnrolledStatusScreen.SendMyStatusState
  ) : LoyaltyEnrollmentState()

  /**
   * State when the user has chosen to not enroll in the loyaltyEvent.
   */
  @Parcelize object DeclinedLoyalty : LoyaltyEnrollmentState()

  sealed class AccumulateType : Parcelable {
    /**
     * Holds only a phone string, with nothing recording that it came from a prefill.
     */
    @Parcelize data class UsingManual(val phone: String) : AccumulateType()
    /**
     * Keeps the whole PrefilledPhone rather than a string, so that type also has to stay
     * parcelable for this state to be parcelled.
     */
    @Parcelize data class UsingPrefilled(val prefilledPhone: LoyaltyEnrollmentProps.PrefilledPhone) : AccumulateType()
  }
}
