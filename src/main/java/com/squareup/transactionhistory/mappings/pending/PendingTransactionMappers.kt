/*
 * Converts bill histories and queued pending payments into pending transaction values and
 * summaries. Payments are first turned into bills. Each bill is then flattened into a summary
 * whose description is localized through the given resources and per-unit formatter.
 */
package com.squareup.transactionhistory.mappings.pending

import com.squareup.billhistory.model.BillHistory
import com.squareup.quantity.PerUnitFormatter
import com.squareup.queue.PendingPayment
import com.squareup.transactionhistory.mappings.extractTenderInfo
import com.squareup.transactionhistory.pending.PendingTransaction
import com.squareup.transactionhistory.pending.PendingTransactionSummary
import com.squareup.util.Optional
import com.squareup.util.Res

internal fun Optional<out BillHistory>.toOptionalPendingTransaction(): Optional<PendingTransaction>
    = map { PendingTransaction(it) }

/**
 * Client and server ids come from the nested bill id, while tender info and error state are
 * derived from the bill itself.
 */
internal fun BillHistory.toPendingTransactionSummary(
    res: Res,
    perUnitFormatter: PerUnitFormatter
): PendingTransactionSummary {
  return PendingTransactionSummary.newPendingTransactionSummary(
      clientId = this.id.id.client_id,
      serverId = this.id.id.server_id,
      date = this.time,
      storeAndForwardState = this.storeAndForward,
      description = this.note.localizedNote(res, perUnitFormatter),
      amount = this.total,
      tenderInfo = this.extractTenderInfo(),
      isNoSale = this.isNoSale,
      isFullyVoided = this.isVoided,
      hasError = this.hasError()
  )
}

/**
 * A null collection yields an empty list rather than null, so callers always get a list.
 */
internal fun Collection<PendingPayment>?.toPendingTransactionSummaries(
    res: Res,
    perUnitFormatter: PerUnitFormatter
): List<PendingTransactionSummary> {
  return this?.map {
    it.asBill(res).toPendingTransactionSummary(res, perUnitFormatter)
  } ?: emptyList()
}
