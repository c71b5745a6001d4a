/*
 * Bundles the remaining, entered, bill and maximum split amounts with a split limit and completed
 * tenders.
 */
package com.squareup.checkoutflow.separatetender

import com.squareup.protos.common.Money

data class SeparateTenderInput(
  val amountRemaining: Money,
  val maxSplits: Long,
  val amountEntered: Money,
  val billAmount: Money,
  val maxSplitAmount: Money,
  val completedTenders: List<SeparateTenderCompletedTenderData>,
)
