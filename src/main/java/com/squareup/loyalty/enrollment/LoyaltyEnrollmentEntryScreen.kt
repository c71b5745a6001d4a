/*
 * Models the phone-number entry step of loyalty enrollment as an immutable screen value that pairs
 * parcelable display state with the live phone text, optional merchant image and callbacks.
 */
package com.squareup.loyalty.enrollment

import android.os.Parcelable
import com.squareup.merchantimages.WorkflowMerchantImage
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.text.WorkflowEditableText

/**
 * Only onCheckIn is handed a value, the phone number string.
 */
data class LoyaltyEnrollmentEntryScreen(
  override val data: LoyaltyEnrollmentEntryScreenData,
  val workflowMerchantImage: WorkflowMerchantImage?,
  val phoneText: WorkflowEditableText,
  val onNewSale: () -> Unit,
  val onNoThanks: () -> Unit,
  val onCheckIn: (phoneNumber: String) -> Unit
) : V2Screen, LoyaltyEnrollmentScreen {

  /**
   * Kept parcelable by holding only strings, flags and the theme, while callbacks and editable
   * text stay on the outer screen.
   */
  @Parcelize
  data class LoyaltyEnrollmentEntryScreenData(
    val backgroundTheme: LoyaltyEnrollmentProps.BackgroundTheme,
    val merchantName: String,
    val merchantProfileImageUrl: String?,
    val title: String,
    val subtitle: String,
    val termsOfServiceText: String,
    val newSaleText: String,
    val phoneTextHint: String,
    val checkInText: String,
    val noThanksText: String,
    val phoneNumberLabel: String,
    val isPhoneTextFromPrefill: Boolean,
    val checkInButtonEnabled: Boolean,
    val receiptSent: String?
  ) : LoyaltyEnrollmentScreen.LoyaltyEnrollmentScreenData, Parcelable
}
