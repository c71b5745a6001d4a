/*
 * Holds a receipt's phone, email and receipt behavior as one Parcelable value, with each nested
 * type annotated with @Parcelize so the whole value can be written to a Parcel.
 */
package com.squareup.checkoutflow.datamodels.receipt

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReceiptInfo(
  val phone: Phone,
  val email: Email,
  val receiptBehavior: ReceiptBehavior
) : Parcelable {
  /**
   * Both fields are nullable, so a Phone may hold neither value.
   */
  @Parcelize
  data class Phone(
    val phoneId: String?,
    val obfuscatedPhoneNumber: String?
  ) : Parcelable

  @Parcelize
  data class Email(
    val emailId: String?,
    val obfuscatedEmail: String?
  ) : Parcelable

  sealed class ReceiptBehavior : Parcelable {
    @Parcelize
    object Unknown : ReceiptBehavior()

    @Parcelize
    object Default : ReceiptBehavior()

    @Parcelize
    object SkipAsking : ReceiptBehavior()
  }
}
