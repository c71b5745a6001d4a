/*
 * Bundles an action button's string resource, Noho button type and click handler.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import androidx.annotation.StringRes
import com.squareup.noho.NohoButtonType

private data class ActionButton(
  @StringRes val textRes: Int,
  val type: NohoButtonType,
  val onClickHandler: (Unit) -> Unit
)
