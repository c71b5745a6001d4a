/*
 * Sets out the loader for historical transaction summaries: paging, sort order and a stream of
 * summary lists from the generic loader, plus lookup and in-place changes to single summaries. It
 * is also a mortar Scoped, so its work is tied to a scope's lifecycle.
 */
package com.squareup.transactionhistory.historical

import com.squareup.transactionhistory.TransactionAndTenderIds
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.TransactionsLoader
import io.reactivex.Observable
import shadow.mortar.Scoped

/**
 * Ordering to pass to setSortOrder when no other comparator is wanted;
 * HistoricalTransactionComparator is used directly as the instance.
 */
val DEFAULT_COMPARATOR: Comparator<HistoricalTransactionSummary> =
  HistoricalTransactionComparator

interface HistoricalTransactionsLoader : TransactionsLoader<HistoricalTransactionSummary>, Scoped {

  override fun loadNext()

  override fun setSortOrder(comparator: Comparator<HistoricalTransactionSummary>)

  /**
   * Each emission is a whole list of summaries, not a single item.
   */
  override fun cumulativeSummaries(): Observable<List<HistoricalTransactionSummary>>

  /** Returns the summary with the given [ids], or null if none was found. */
  fun getSummary(ids: TransactionIds): HistoricalTransactionSummary?

  fun update(summary: HistoricalTransactionSummary): Boolean

  fun update(summaries: List<HistoricalTransactionSummary>): Boolean

  fun add(summary: HistoricalTransactionSummary): Boolean

  fun updateRelated(transaction: HistoricalTransaction): Boolean

  /**
   * Takes both the old and the new transaction-and-tender ids, so a summary can be found under its
   * previous ids and re-keyed.
   */
  fun updateSummaryIdsIfPresent(
    oldIds: TransactionAndTenderIds,
    newIds: TransactionAndTenderIds
  ): Boolean
}
