package com.squareup.checkoutflow.selecttender.tenderoption

import com.squareup.analytics.RegisterTapName
import com.squareup.container.PosLayering
import com.squareup.protos.common.Money
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen

/**
 * A tender option backed by a [Workflow].
 */
data class UpdatedTenderOption(
  /** The analytics tap name. */
  val tapName: RegisterTapName,

  /** The title to display. Immutable. */
  val titleStrategy: (DisplayData) -> String,

  /** Whether the tender type is enabled. Immutable. */
  val isEnabledStrategy: (DisplayData) -> Boolean,

  /** The tender execution workflow. */
  val workflow: Workflow<TenderOptionInput, TenderOptionResult, Map<PosLayering, Screen<*, *>>>
) {
  /**
   * Data required to render the tender option.
   */
  data class DisplayData(
    val amountToCollect: Money,
    val isSplitTender: Boolean,
    val isConnectedToInternet: Boolean,
    val isInOfflineMode: Boolean,
    val isTakingPaymentForInvoice: Boolean,
    val transactionMaximum: Money,
    val transactionMinimum: Money
  )
}
