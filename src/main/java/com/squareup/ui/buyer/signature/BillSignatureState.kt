/*
 * Parcelable state recording whether the customer has signed the bill.
 */
package com.squareup.ui.buyer.signature

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize data class BillSignatureState(
  val hasSignature: Boolean
) : Parcelable
