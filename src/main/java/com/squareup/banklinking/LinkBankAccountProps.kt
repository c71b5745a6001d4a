package com.squareup.banklinking

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Properties used to configure the linking of a bank account.
 */
@Parcelize data class LinkBankAccountProps(
  val instantPayoutIntent: Boolean,
  val hasDebitCard: Boolean,
  val fromBalanceApplet: Boolean,
  val warning: ChangeInstrumentWarningProps?
) : Parcelable
