/*
 * Maps between phone number variants and SMS subscription protos, building a Subscriber from a
 * variant or choosing a variant from an invitation.
 */
@file:JvmName("SmsMarketingPhoneNumberKt")

package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import com.squareup.checkoutflow.receipt.receiptsmsmarketing.SmsMarketingPhoneNumber.FromBackend
import com.squareup.checkoutflow.receipt.receiptsmsmarketing.SmsMarketingPhoneNumber.None
import com.squareup.checkoutflow.receipt.receiptsmsmarketing.SmsMarketingPhoneNumber.PlainText
import com.squareup.protos.postoffice.sms.Subscriber
import com.squareup.protos.postoffice.sms.SubscriptionInvitation

val SmsMarketingPhoneNumber.subscriber: Subscriber
  get() {
    val subscriber = Subscriber.Builder()
    // None sets no field, giving an empty Subscriber; PlainText fills phone_number and FromBackend
    // fills phone_id.
    when (this) {
      is PlainText -> subscriber.phone_number(this.rawValue)
      is FromBackend -> subscriber.phone_id(this.tokenValue)
    }
    return subscriber.build()
  }

fun SubscriptionInvitation.toSmsMarketingPhoneNumber(): SmsMarketingPhoneNumber {
  val subscriber = subscriber
  // Only a subscriber with both fields set yields FromBackend; a null subscriber or a missing
  // field gives None.
  return if (subscriber?.phone_id != null && subscriber.obfuscated_phone_number != null) {
    FromBackend(subscriber.phone_id)
  } else None
}
