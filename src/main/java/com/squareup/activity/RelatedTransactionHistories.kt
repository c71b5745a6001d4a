/*
 * Marks which transaction summaries belong to the same bill family, by checking whether a bill
 * history contains a bill with a given server ID.
 */
package com.squareup.activity

import com.squareup.billhistory.model.BillHistory
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.historical.TransactionSummariesList

/**
 * True if this bill history is related to [other].
 */
fun BillHistory.isRelatedTo(other: BillHistory): Boolean {
  // Relatedness is checked one way only: whether this history contains the other's source bill.
  return containsBillWithId(other.sourceBillId.server_id)
}

fun BillHistory.isRelatedTo(summary: HistoricalTransactionSummary): Boolean {
  return containsBillWithId(summary.serverId)
}

fun TransactionSummariesList.updateRelatedSummaries(transaction: HistoricalTransaction): Boolean {
  val billHistory = transaction.billHistory as BillHistory

  // Copies of the related summaries, with balancesUpToDate set, replace their originals; the
  // result of safelyReplaceIfPresent is returned, even when nothing matched.
  return summaries.filter { billHistory.isRelatedTo(it) }
      .map { it.copy(balancesUpToDate = true) }
      .let { safelyReplaceIfPresent(it) }
}
