/*
 * Parcelable phone number choice: none, a raw number string, or a backend-issued token used in
 * place of the number.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class SmsMarketingPhoneNumber : Parcelable {
  @Parcelize
  object None : SmsMarketingPhoneNumber()
  @Parcelize
  data class PlainText(val rawValue: String) : SmsMarketingPhoneNumber()

  @Parcelize
  data class FromBackend(val tokenValue: String) : SmsMarketingPhoneNumber()
}
