package com.squareup.checkoutflow

import com.squareup.protos.common.Money
import com.squareup.ui.resources.TextModel

/**
 * Parameters for [BlockedByBuyerFacingDisplayWorkflow].
 */
data class BlockedByBuyerFacingDisplayProps(
  val chargeAmount: Money,
  val titleText: TextModel<CharSequence>,
  val bodyText: TextModel<CharSequence>,
  val instance: String
)
