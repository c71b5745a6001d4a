/*
 * Models card reader payment blockers as parcelable singletons: none, or a stale dipped card.
 */
package com.squareup.checkout.v2.data.cardreader.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class CardreaderPaymentBlocker: Parcelable {
  @Parcelize
  object NoObjections : CardreaderPaymentBlocker()

  @Parcelize
  object StaleDippedCard : CardreaderPaymentBlocker()
}
