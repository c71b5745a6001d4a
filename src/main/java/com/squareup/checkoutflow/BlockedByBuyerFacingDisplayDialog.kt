package com.squareup.checkoutflow

import com.squareup.ui.resources.TextModel
import kotlin.Unit
import shadow.com.squareup.workflow.legacy.V2Screen

/**
 * Dialog shown when checkout is blocked by the buyer-facing display, letting the seller
 * charge anyway or cancel.
 */
data class BlockedByBuyerFacingDisplayDialog(
  val titleText: TextModel<CharSequence>,
  val bodyText: TextModel<CharSequence>,
  val chargeText: TextModel<CharSequence>,
  val onCharge: () -> Unit,
  val onCancel: () -> Unit
) : V2Screen
