/*
 * Defines the parcelable set of screen states for the buyer tip flow, each a stateless singleton.
 */
package com.squareup.ui.buyer.tip

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Being sealed, a when over these states needs only these two objects to be exhaustive.
 */
sealed class BillTipScreenState : Parcelable {

  /**
   * Screen state in which the buyer selects their preferred language.
   */
  @Parcelize
  object LanguageSelection : BillTipScreenState()

  @Parcelize
  object SelectTip : BillTipScreenState()
}
