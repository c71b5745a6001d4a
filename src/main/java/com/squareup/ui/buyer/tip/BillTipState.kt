package com.squareup.ui.buyer.tip

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Locale

/**
 * @param screenState The current screen to display.
 */
@Parcelize data class BillTipState(
  val deviceLocale: Locale,
  val buyerLocale: Locale,
  val screenState: BillTipScreenState
) : Parcelable
