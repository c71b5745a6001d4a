/*
 * Defines the closed set of events that the loyalty enrollment flow on the X2 screen reacts to.
 * All are Parcelable, so a pending event can be saved and restored with Android state.
 */
package com.squareup.loyalty.enrollment

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class X2LoyaltyEnrollmentWorkflowEvent : Parcelable {

    @Parcelize
    object NewSale : X2LoyaltyEnrollmentWorkflowEvent()

    @Parcelize
    object NoThanks : X2LoyaltyEnrollmentWorkflowEvent()

    @Parcelize
    object CheckIn : X2LoyaltyEnrollmentWorkflowEvent()

    @Parcelize
    object CloseNumpad : X2LoyaltyEnrollmentWorkflowEvent()

    /**
     * This is the only event that carries data: the phone number as text already in its display
     * format.
     */
    @Parcelize
    data class SubmitPhoneNumber(val formattedPhoneNumber: String) :
        X2LoyaltyEnrollmentWorkflowEvent()

    @Parcelize
    object SendMyStatus : X2LoyaltyEnrollmentWorkflowEvent()

    @Parcelize
    object SendMyStatusDialogDismissed : X2LoyaltyEnrollmentWorkflowEvent()
}
