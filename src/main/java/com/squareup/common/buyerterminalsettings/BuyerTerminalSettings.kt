/*
 * Models the buyer terminal pairing state as either a parcelable record of a paired terminal's
 * nickname, location and serial, or one shared object meaning nothing is paired.
 */
package com.squareup.common.buyerterminalsettings

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class BuyerTerminalSettings {

  @Parcelize
  data class PairedBuyerTerminal(
    val nickname: String,
    val locationName: String,
    val locationId: String,
    val serial: String
  ) : BuyerTerminalSettings(), Parcelable {
    override fun toString(): String {
      return "PairedBuyerTerminal(nickname=$nickname, locationName=$locationName, locationId=$locationId, serial=$serial)"
    }
  }

  object NoPairedBuyerTerminal : BuyerTerminalSettings()
}
