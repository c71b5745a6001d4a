/*
 * Post-receipt navigation outcome: loyalty enrollment with its props, or the legacy flow.
 */
package com.squareup.ui.buyer

import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps

sealed class NavigationResult {
  data class NewLoyaltyEnrollment(val loyaltyEnrollmentProps: LoyaltyEnrollmentProps) : NavigationResult()
  object Legacy : NavigationResult()
}
