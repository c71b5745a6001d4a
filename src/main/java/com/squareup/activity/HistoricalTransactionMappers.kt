package com.squareup.activity

import com.squareup.billhistory.model.BillHistory
import com.squareup.protos.common.Money
import com.squareup.quantity.PerUnitFormatter
import com.squareup.transactionhistory.TenderInfo
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.mappings.extractTenderInfo
import com.squareup.transactionhistory.mappings.summaryAmount
import com.squareup.transactionhistory.mappings.transactionType
import com.squareup.transactionhistory.processed.TransactionSearchMatch
import com.squareup.util.Res

/**
 * Maps [HistoricalTransaction] to [HistoricalTransactionSummary] by obtaining the [BillHistory]
 * from the transaction and combining it with some extra info.
 */
@JvmOverloads
fun HistoricalTransaction.toHistoricalTransactionSummary(
  res: Res,
  perUnitFormatter: PerUnitFormatter,
  expiryCalculator: ExpiryCalculator,
  searchMatches: List<TransactionSearchMatch> = emptyList()
): HistoricalTransactionSummary {
  // Throws ClassCastException when the transaction does not hold a BillHistory.
  val billHistory = billHistory as BillHistory
  // A null tender id becomes an empty string, matching the default of the BillHistory overload.
  return billHistory.toHistoricalTransactionSummary(
      res = res,
      perUnitFormatter = perUnitFormatter,
      tenderId = billHistory.id.tenderId ?: "",
      hasExpiringTip = expiryCalculator.isTipExpiringSoon(billHistory),
      searchMatches = searchMatches
  )
}

/**
 * Maps a list of [HistoricalTransaction] to [HistoricalTransactionSummary] list by
 * obtaining a [BillHistory] object from each transaction and combining it with some extra info.
 */
fun List<HistoricalTransaction>.toHistoricalTransactionSummaries(
  res: Res,
  perUnitFormatter: PerUnitFormatter,
  expiryCalculator: ExpiryCalculator
): List<HistoricalTransactionSummary> {
  // Each element is mapped without search matches, so every summary gets the empty default list.
  return map {
    it.toHistoricalTransactionSummary(res, perUnitFormatter, expiryCalculator)
  }
}

/**
 * @param hasExpiringTip Use [ExpiryCalculator] to determine this.
 */
@JvmOverloads
fun BillHistory.toHistoricalTransactionSummary(
  res: Res,
  perUnitFormatter: PerUnitFormatter,
  tenderId: String = "",
  hasExpiringTip: Boolean = false,
  searchMatches: List<TransactionSearchMatch> = emptyList()
): HistoricalTransactionSummary {
  val clientId = id.id.client_id
  val serverId = id.id.server_id
  // Null when the bill has no note.
  val localizedNote = note?.localizedNote(res, perUnitFormatter)
  val total: Money = summaryAmount()
  val tenders: List<TenderInfo> = extractTenderInfo()
  val noSale = isNoSale()
  val voided = isVoided
  val error = hasError()
  // Pending bills get a pending summary; all others are treated as processed.
  return if (pending) {
    HistoricalTransactionSummary.newHistoricalSummaryForPendingTransaction(
        clientId,
        serverId,
        time,
        storeAndForward,
        localizedNote,
        total,
        tenders,
        noSale,
        voided,
        error
    )
  } else {
    // Only processed summaries carry the tender id, transaction type, tip flags, search matches
    // and whether related bills exist beyond the first; a pending summary ignores tenderId,
    // hasExpiringTip and searchMatches.
    HistoricalTransactionSummary.newHistoricalSummaryForProcessedTransaction(
        clientId,
        serverId,
        tenderId,
        time,
        transactionType(),
        localizedNote,
        total,
        tenders,
        isAwaitingMerchantTip(),
        hasExpiringTip,
        noSale,
        voided,
        relatedBillsExceptFirst.isNotEmpty(),
        error,
        searchMatches
    )
  }
}
