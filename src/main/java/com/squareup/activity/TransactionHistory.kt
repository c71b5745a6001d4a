/*
 * Declares a summary source that loads and sorts summaries as a TransactionsLoader and applies
 * transaction edits as a TransactionHistoryUpdater. It also lets callers observe and switch the
 * current loader, configure search results, fetch one summary's full transaction and restart
 * loading.
 */
package com.squareup.activity

import com.squareup.transactionhistory.Configuration
import com.squareup.transactionhistory.TransactionsLoader
import com.squareup.transactionhistory.historical.FetchTransactionResult
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Comparator

/**
 * Data source for Activity history transaction summaries.
 */
interface TransactionHistory : TransactionsLoader<HistoricalTransactionSummary>, TransactionHistoryUpdater {
  fun currentLoader(): Observable<SelectedLoader>

  fun setCurrentLoader(loader: SelectedLoader)

  fun configureSearchResultsLoader(configuration: Configuration): Boolean

  override fun cumulativeSummaries(): Observable<List<HistoricalTransactionSummary>>

  override fun setSortOrder(comparator: Comparator<HistoricalTransactionSummary>)

  fun fetchFullForm(summary: HistoricalTransactionSummary): Single<FetchTransactionResult>

  fun restartAll()
}
