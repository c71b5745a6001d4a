/*
 * Models the four outcomes a separate-tender step can report: an even split with a count, a custom
 * amount, cancelling the split, or confirming one cancelled tender.
 */
package com.squareup.checkoutflow.separatetender

import com.squareup.protos.common.Money

sealed class SeparateTenderResult {
  /**
   * Declared abstract on the sealed base, so callers can read the cancelled tenders from any
   * outcome without matching its subtype.
   */
  abstract val cancelledTenders: List<SeparateTenderCompletedTenderData>

  data class EvenSplitSelected(
    override val cancelledTenders: List<SeparateTenderCompletedTenderData>,
    val numberOfSplits: Long,
  ) : SeparateTenderResult()

  data class CustomSplitEntered(
    override val cancelledTenders: List<SeparateTenderCompletedTenderData>,
    val amount: Money,
  ) : SeparateTenderResult()

  data class CancelSplitTender(
    override val cancelledTenders: List<SeparateTenderCompletedTenderData>,
  ) : SeparateTenderResult()

  /**
   * Carries the single cancelled tender alongside the full cancelled list.
   */
  data class ConfirmCanceledSingleSplitTender(
    override val cancelledTenders: List<SeparateTenderCompletedTenderData>,
    val cancelledTender: SeparateTenderCompletedTenderData,
  ) : SeparateTenderResult()
}
