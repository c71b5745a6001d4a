/*
 * Gives one store interface over the pending and processed transaction stores, with each fetch
 * forwarding to its own store and mapping the emitted value into a FetchTransactionResult. The two
 * fetches share no state and can be called in any order.
 */
package com.squareup.transactionhistory.historical

import com.squareup.payment.pending.PendingTransactionsStore
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.mappings.historical.toFetchTransactionResult
import com.squareup.transactionhistory.processed.ProcessedTransactionsStore
import com.squareup.util.Res
import io.reactivex.Single
import javax.inject.Inject

class RealHistoricalTransactionsStore @Inject constructor(
  private val res: Res,
  private val pendingTransactionsStore: PendingTransactionsStore,
  private val processedTransactionsStore: ProcessedTransactionsStore
) : HistoricalTransactionsStore {

  /**
   * The pending store's result is mapped with res, which the processed path does not use.
   */
  override fun fetchPendingTransaction(ids: TransactionIds): Single<FetchTransactionResult> =
      pendingTransactionsStore.fetchTransaction(ids)
          .map { fetchPendingTransactionResult -> fetchPendingTransactionResult.toFetchTransactionResult(res) }

  /**
   * Takes only a server id, unlike pending fetches, which take full TransactionIds.
   */
  override fun fetchProcessedTransaction(transactionServerId: String): Single<FetchTransactionResult> {
    return processedTransactionsStore.fetchTransaction(transactionServerId)
        .map { events -> events.toFetchTransactionResult() }
  }

}
