/*
 * Sealed Parcelable props with two cases: a singleton bank-account warning and a debit-card
 * warning with a flag that defaults to false.
 */
package com.squareup.banklinking

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class ChangeInstrumentWarningProps : Parcelable {

  @Parcelize
  object ChangeBankAccountWarning : ChangeInstrumentWarningProps()

  @Parcelize
  data class ChangeDebitCardWarning(
    val fromBalanceApplet: Boolean = false
  ) : ChangeInstrumentWarningProps()
}
