/*
 * Declares the loader contract that DualLoaderUpdater drives: selecting and observing which loader
 * is current, configuring search results, restarting, and changing summaries in place by adding,
 * updating, replacing ids or updating related transactions.
 */
package com.squareup.activity

import com.squareup.transactionhistory.Configuration
import com.squareup.transactionhistory.TransactionAndTenderIds
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.TransactionsLoader
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary

import io.reactivex.Observable

import java.util.Comparator

import shadow.mortar.Scoped

internal interface DualTransactionHistoryLoader : TransactionsLoader<HistoricalTransactionSummary>,
    Scoped {
  fun configureSearchResultsLoader(configuration: Configuration): Boolean

  fun currentLoader(): Observable<SelectedLoader>

  fun setCurrentLoader(loader: SelectedLoader)

  override fun cumulativeSummaries(): Observable<List<HistoricalTransactionSummary>>

  override fun setSortOrder(comparator: Comparator<HistoricalTransactionSummary>)

  override fun restart()

  fun restartAll()

  fun add(summary: HistoricalTransactionSummary): Boolean

  fun update(summary: HistoricalTransactionSummary): Boolean

  fun update(summaries: List<HistoricalTransactionSummary>): Boolean

  fun updateRelated(transaction: HistoricalTransaction): Boolean

  fun updateSummaryIdsIfPresent(
    oldIds: TransactionAndTenderIds,
    newIds: TransactionAndTenderIds
  ): Boolean

  /**
   * Returns null when no summary matches. DualLoaderUpdater relies on this to skip tenders of
   * transactions the loader does not hold.
   */
  fun getSummary(ids: TransactionIds): HistoricalTransactionSummary?
}
