/*
 * Screen data holding the remaining bill amount, a split limit, and callbacks for cancelling or
 * choosing a split.
 */
package com.squareup.checkoutflow.separatetender

import com.squareup.protos.common.Money
import shadow.com.squareup.workflow.legacy.V2Screen

/**
 * As a data class, equality also compares both lambda fields, usually by reference.
 */
data class SeparateTenderCustomEvenSplitScreenData(
  val billAmountRemaining: Money,
  val maxSplits: Long,
  val onCancelSelected: () -> Unit,
  val onEvenSplitSelected: (Long) -> Unit
) : V2Screen
