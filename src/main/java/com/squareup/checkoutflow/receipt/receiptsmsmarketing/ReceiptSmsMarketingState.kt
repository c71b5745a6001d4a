/*
 * Models the receipt SMS marketing screen as a closed set of Parcelable states, so each state can
 * be written to a Parcel. The input and invalid-input states each embed the state they follow.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import android.os.Parcelable
import com.squareup.protos.postoffice.sms.SubscriptionInvitation
import kotlinx.android.parcel.Parcelize

/**
 * State for the receipt sms marketing screen.
 */
sealed class ReceiptSmsMarketingState : Parcelable {
  @Parcelize
  object SmsMarketingLoading : ReceiptSmsMarketingState()

  /**
   * Holds the phone number and invitation id together while an acceptance is pending.
   */
  @Parcelize
  data class SmsMarketingAcceptLoading(
    val smsMarketingPhoneNumber: SmsMarketingPhoneNumber,
    val invitationId: String
  ) : ReceiptSmsMarketingState()

  @Parcelize
  data class SmsMarketingPrompt(
    val subscriptionInvitation: SubscriptionInvitation
  ) : ReceiptSmsMarketingState()

  /**
   * Keeps the prompt it was opened from, alongside the invitation.
   */
  @Parcelize
  data class SmsMarketingInput(
    val previousSmsMarketingPromptState: SmsMarketingPrompt,
    val smsMarketingPhoneNumber: SmsMarketingPhoneNumber,
    val subscriptionInvitation: SubscriptionInvitation
  ) : ReceiptSmsMarketingState()

  /**
   * Wraps the rejected input state whole, so its number and prompt stay available.
   */
  @Parcelize
  data class InvalidInputState(
    val previousSmsMarketingInputState: SmsMarketingInput
  ) : ReceiptSmsMarketingState()
}
