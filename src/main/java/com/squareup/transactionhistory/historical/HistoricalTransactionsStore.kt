/*
 * Fetches one transaction as a Single: pending transactions by their TransactionIds, processed
 * ones by server id alone.
 */
package com.squareup.transactionhistory.historical

import com.squareup.transactionhistory.TransactionIds
import io.reactivex.Single

interface HistoricalTransactionsStore {
  fun fetchPendingTransaction(ids: TransactionIds): Single<FetchTransactionResult>
  fun fetchProcessedTransaction(transactionServerId: String): Single<FetchTransactionResult>
}
