/*
 * Serves transaction-history lists and full transaction details to the activity screen, keeping
 * the selected transaction in step with them. Loading, restart and state queries are forwarded to
 * the dual loader. Summary lists come from the loader updater and are re-sorted with the locally
 * stored comparator. Full-form fetches check the cache first; otherwise they go to the store,
 * merge in cached tips, cache processed results and refresh the selected transaction. Fetches and
 * every add or update method must run on the main thread.
 */
package com.squareup.activity

import com.squareup.billhistory.model.BillHistory
import com.squareup.dagger.SingleIn
import com.squareup.papersignature.TenderStatusCache
import com.squareup.receiving.FailureMessage
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.Configuration
import com.squareup.transactionhistory.LoadingSequenceState
import com.squareup.transactionhistory.TransactionsLoaderState
import com.squareup.transactionhistory.historical.FetchTransactionResult
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.historical.HistoricalTransactionsCache
import com.squareup.transactionhistory.historical.HistoricalTransactionsStore
import com.squareup.transactionhistory.historical.getTransactionIds
import com.squareup.transactionhistory.historical.isPending
import com.squareup.ui.activity.ActivityAppletScope
import com.squareup.util.Optional
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Comparator
import javax.inject.Inject

/**
 * Provides access to lists of historical transactions and coordinates updates with the
 * [SelectedTransaction]. This is accomplished by wrapping a [DualTransactionHistoryLoader].
 */
@SingleIn(ActivityAppletScope::class)
class RealTransactionHistory @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  private val dualLoader: DualTransactionHistoryLoader,
  private val dualLoaderUpdater: DualLoaderUpdater,
  private val historicalTransactionsStore: HistoricalTransactionsStore,
  private val selectedTransaction: SelectedTransaction,
  private val selectedTransactionUpdater: SelectedTransactionUpdater,
  private val fullFormTransactionsCache: HistoricalTransactionsCache,
  private val cachedTransactionsUpdater: CachedProcessedTransactionsUpdater,
  private val tenderStatusCache: TenderStatusCache
) : TransactionHistory {

  /**
   * Read on every summaries emission, so setSortOrder changes the order of later emissions even on
   * an existing subscription.
   */
  private var comparator: Comparator<HistoricalTransactionSummary> = DEFAULT_COMPARATOR

  override fun setCurrentLoader(loader: SelectedLoader) {
    dualLoader.setCurrentLoader(loader)
  }

  override fun currentLoader(): Observable<SelectedLoader> {
    return dualLoader.currentLoader()
  }

  override fun configureSearchResultsLoader(configuration: Configuration): Boolean {
    return dualLoader.configureSearchResultsLoader(configuration)
  }

  override fun loadNext() {
    dualLoader.loadNext()
  }

  override fun cumulativeSummaries(): Observable<List<HistoricalTransactionSummary>> {
    // The lambda reads the comparator field when each list arrives, not when the stream is built.
    return dualLoaderUpdater.cumulativeSummaries()
        .map { it.sortedWith(comparator) }
  }

  override fun setSortOrder(comparator: Comparator<HistoricalTransactionSummary>) {
    // The local copy drives cumulativeSummaries, and the loader receives the same comparator for
    // its own use.
    this.comparator = comparator
    dualLoader.setSortOrder(comparator)
  }

  override fun fetchFullForm(summary: HistoricalTransactionSummary): Single<FetchTransactionResult> {
    // The cache and the selected transaction are read and written here with no other
    // synchronization.
    mainThread.confine()

    // On a cache hit the result is returned at once, skipping the store and the tips step; only
    // processed transactions are ever written to this cache.
    fullFormTransactionsCache[getTransactionIds(summary)]?.also {
      // This transaction was retrieved from the cache, so ensure the selected transaction has it.
      if (selectedTransaction.sameIdentityAs(it)) {
        selectedTransaction.set(it)
      }

      return Single.just(FetchTransactionResult.Success(it))
    }

    val fetchTransactionResultSingle = when {
      // Pending summaries are fetched by their transaction IDs, processed ones by server ID alone.
      summary.isPending -> historicalTransactionsStore.fetchPendingTransaction(getTransactionIds(summary))
      else -> historicalTransactionsStore.fetchProcessedTransaction(summary.serverId)
    }
        .map {
          when (it) {
            is FetchTransactionResult.Success -> {
              // Tips from the tender status cache are applied before the result is cached or
              // selected; failures pass through unchanged.
              val transaction = it.transaction.withCachedTips(tenderStatusCache)
              FetchTransactionResult.Success(transaction)
            }
            is FetchTransactionResult.Failure -> it
          }
        }

    // These side effects run only once the caller subscribes.
    return fetchTransactionResultSingle
        .doOnSuccess { single ->
          when (single) {
            is FetchTransactionResult.Success -> {
              val transaction = single.transaction
              // Don't cache pending transactions.
              if (!(transaction.billHistory as BillHistory).pending) {
                fullFormTransactionsCache[TransactionHistories.getTransactionIds(transaction)] =
                    transaction
              }
              // The selected transaction is replaced only if it is the same transaction, so a
              // fetch that finishes after another selection leaves that selection alone.
              if (selectedTransaction.sameIdentityAs(transaction)) {
                selectedTransaction.set(transaction)
              }
            }

            is FetchTransactionResult.Failure -> // Don't care.
              Unit
          }
        }
  }

  override fun restart() {
    // Active updates are cleared before the loader restarts.
    dualLoaderUpdater.clearActiveUpdates()
    dualLoader.restart()
  }

  override fun restartAll() {
    dualLoaderUpdater.clearActiveUpdates()
    dualLoader.restartAll()
  }

  override fun loadingSequenceState(): Observable<LoadingSequenceState> {
    return dualLoader.loadingSequenceState()
  }

  override fun loadingState(): Observable<TransactionsLoaderState> {
    return dualLoader.loadingState()
  }

  override fun error(): Observable<Optional<FailureMessage>> {
    return dualLoader.error()
  }

  override fun addTransaction(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    // The cache updater's result is ignored; only the loader updater decides the return value.
    cachedTransactionsUpdater.addTransaction(transaction)
    return dualLoaderUpdater.addTransaction(transaction)
  }

  override fun updateTransaction(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    cachedTransactionsUpdater.updateTransaction(transaction)
    // The non-short-circuit `or` makes both updaters run every time; the result is true if either
    // reports a change.
    return selectedTransactionUpdater.updateTransaction(transaction) or
        dualLoaderUpdater.updateTransaction(transaction)
  }

  override fun updateTransactions(transactions: List<HistoricalTransaction>): Boolean {
    mainThread.confine()
    cachedTransactionsUpdater.updateTransactions(transactions)
    // Both updaters run for the whole list regardless of the first result.
    return selectedTransactionUpdater.updateTransactions(transactions) or
      dualLoaderUpdater.updateTransactions(transactions)
  }

  override fun updateRelatedTransactions(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    cachedTransactionsUpdater.updateRelatedTransactions(transaction)
    return selectedTransactionUpdater.updateRelatedTransactions(transaction) or
      dualLoaderUpdater.updateRelatedTransactions(transaction)
  }
}
