/*
 * Binds each transaction history interface to its Real implementation, so injecting a loader or
 * store interface yields the matching Real class. Historical and processed transactions get a
 * loader and a store; pending transactions get only a loader.
 */
package com.squareup.transactionhistory

import com.squareup.transactionhistory.historical.HistoricalTransactionsLoader
import com.squareup.transactionhistory.historical.HistoricalTransactionsStore
import com.squareup.transactionhistory.historical.RealHistoricalTransactionsLoader
import com.squareup.transactionhistory.historical.RealHistoricalTransactionsStore
import com.squareup.transactionhistory.pending.PendingTransactionsLoader
import com.squareup.transactionhistory.pending.RealPendingTransactionsLoader
import com.squareup.transactionhistory.processed.ProcessedTransactionsLoader
import com.squareup.transactionhistory.processed.ProcessedTransactionsStore
import com.squareup.transactionhistory.processed.RealProcessedTransactionsLoader
import com.squareup.transactionhistory.processed.RealProcessedTransactionsStore

import dagger.Binds
import dagger.Module

@Module abstract class TransactionHistoryModule {
  /**
   * The parameter type must itself be provided in the Dagger graph, or the component fails to
   * compile.
   */
  @Binds abstract fun bindHistoricalTransactionsLoader(
    loader: RealHistoricalTransactionsLoader
  ): HistoricalTransactionsLoader

  @Binds abstract fun bindHistoricalTransactionsStore(
    store: RealHistoricalTransactionsStore
  ): HistoricalTransactionsStore

  @Binds abstract fun bindPendingTransactionsLoader(
    loader: RealPendingTransactionsLoader
  ): PendingTransactionsLoader

  @Binds abstract fun bindProcessedTransactionsLoader(
    loader: RealProcessedTransactionsLoader
  ): ProcessedTransactionsLoader

  @Binds abstract fun bindProcessedTransactionsStore(
    store: RealProcessedTransactionsStore
  ): ProcessedTransactionsStore
}
