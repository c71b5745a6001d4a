package com.squareup.transactionhistory.processed

import com.squareup.transactionhistory.Configuration
import io.reactivex.Single

/**
 * Provides functionality to retrieve transaction summary rows.
 */
interface ProcessedTransactionsStore {

  /**
   * Primes storage for loading.
   *
   * @return `true` if it is OK to start loading.
   */
  fun configureWith(configuration: Configuration): Boolean

  /**
   * Loads the next page of transaction summaries.
   */
  fun fetchNextSummaries(): Single<FetchNextSummariesResult>

  /**
   * Loads a single transaction by its server id.
   */
  fun fetchTransaction(transactionServerId: String): Single<FetchTransactionResult>

  /**
   * Restarts the paginated sequence from the beginning.
   */
  fun restartPaginationSequence()
}
