/*
 * Presents two transaction sources, the full history loader and the processed search-results
 * loader, as one loader whose active side is picked by the selection relay. Search results are not
 * read from their loader directly. They are converted and gathered into the injected summaries
 * list by a subscription set up in onEnterScope, so that subscription must exist before search
 * results appear. Commands, lookups and streams route on the current selection. Mutations such as
 * add and update go to both stores and return true if either one changed. Most selection-dependent
 * calls must run on the main thread.
 */
package com.squareup.activity

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.activity.SelectedLoader.ALL_HISTORY
import com.squareup.activity.SelectedLoader.SEARCH_RESULTS
import com.squareup.dagger.SingleIn
import com.squareup.receiving.FailureMessage
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.Configuration
import com.squareup.transactionhistory.LoadingSequenceState
import com.squareup.transactionhistory.TransactionAndTenderIds
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.TransactionsLoaderState
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionComparator
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.historical.HistoricalTransactionsLoader
import com.squareup.transactionhistory.historical.TransactionSummariesList
import com.squareup.transactionhistory.mappings.historical.fromProcessedToHistoricalTransactionSummaries
import com.squareup.transactionhistory.processed.ProcessedTransactionsLoader
import com.squareup.ui.activity.ActivityAppletScope
import com.squareup.util.Optional
import com.squareup.util.rx2.requireValue
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import shadow.com.squareup.mortar.MortarScopes
import shadow.mortar.MortarScope

/**
 * A single instance exists per activity applet scope, so both stores and the selection are shared
 * by everyone injected within that scope.
 */
@SingleIn(ActivityAppletScope::class)
class RealDualTransactionHistoryLoader @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  @Main private val mainScheduler: Scheduler,
  private val allHistoryLoader: HistoricalTransactionsLoader,
  private val searchResultsLoader: ProcessedTransactionsLoader,
  private val cumulativeSearchResults: TransactionSummariesList
) : DualTransactionHistoryLoader {

  /**
   * The relay starts with ALL_HISTORY, so requireValue always has a value and the history side is
   * active until setCurrentLoader is called.
   */
  private val currentLoader = BehaviorRelay.createDefault(ALL_HISTORY)

  init {
    // Search results are sorted with the historical comparator until setSortOrder is called while
    // SEARCH_RESULTS is selected.
    cumulativeSearchResults.setSortOrder(HistoricalTransactionComparator)
  }

  override fun onEnterScope(scope: MortarScope) {
    // Registering both loaders ties their scope callbacks to this scope.
    scope.register(allHistoryLoader)
    scope.register(searchResultsLoader)
    // Each emission holds the processed loader's full cumulative list. It is converted to
    // historical summaries and merged with addOrSafelyReplace, so a repeated emission is handled
    // by that call rather than appended blindly.
    val disposable: Disposable = searchResultsLoader.cumulativeSummaries().subscribe {
      cumulativeSearchResults.addOrSafelyReplace(
          it.fromProcessedToHistoricalTransactionSummaries()
      )
    }
    // The subscription ends when the scope exits, so the list stops receiving results after that
    // point.
    MortarScopes.disposeOnExit(scope, disposable)
  }

  override fun setCurrentLoader(loader: SelectedLoader) {
    mainThread.confine()
    currentLoader.accept(loader)
  }

  override fun currentLoader(): Observable<SelectedLoader> {
    // With distinctUntilChanged, selecting the same loader twice does not make the switchMap
    // streams below resubscribe.
    return currentLoader.observeOn(mainScheduler)
        .distinctUntilChanged()
  }

  override fun configureSearchResultsLoader(configuration: Configuration): Boolean {
    val didConfigure = searchResultsLoader.configureWith(configuration)
    // The list is cleared only when the loader accepts the new configuration. Otherwise results
    // from the previous configuration would stay mixed with the new ones.
    if (didConfigure) {
      cumulativeSearchResults.clearAllSummaries()
    }
    return didConfigure
  }

  override fun loadNext() {
    mainThread.confine()
    when (currentLoader.requireValue()) {
      ALL_HISTORY -> allHistoryLoader.loadNext()
      SEARCH_RESULTS -> searchResultsLoader.loadNext()
    }
  }

  override fun cumulativeSummaries(): Observable<List<HistoricalTransactionSummary>> {
    // switchMap drops the previous source when the selection changes, so subscribers only see
    // summaries from the active side.
    return currentLoader().switchMap {
      return@switchMap when (it) {
        ALL_HISTORY -> allHistoryLoader.cumulativeSummaries()
        SEARCH_RESULTS -> cumulativeSearchResults.summaries()
      }
    }
  }

  override fun setSortOrder(comparator: Comparator<HistoricalTransactionSummary>) {
    mainThread.confine()
    when (currentLoader.requireValue()) {
      ALL_HISTORY -> allHistoryLoader.setSortOrder(comparator)
      SEARCH_RESULTS -> cumulativeSearchResults.setSortOrder(comparator)
    }
  }

  override fun getSummary(ids: TransactionIds): HistoricalTransactionSummary? {
    mainThread.confine()
    return when (currentLoader.requireValue()) {
      // The lookup checks the other store as a fallback, so a summary held by either side can be
      // found whatever is selected.
      ALL_HISTORY -> allHistoryLoader.getSummary(ids) ?: cumulativeSearchResults.getSummary(ids)
      SEARCH_RESULTS -> cumulativeSearchResults.getSummary(ids) ?: allHistoryLoader.getSummary(ids)
    }
  }

  override fun restart() {
    mainThread.confine()
    when (currentLoader.requireValue()) {
      ALL_HISTORY -> allHistoryLoader.restart()
      // The search loader and the accumulated list are separate stores, so restarting search also
      // has to empty the list.
      SEARCH_RESULTS -> {
        searchResultsLoader.restart()
        cumulativeSearchResults.clearAllSummaries()
      }
    }
  }

  /**
   * Both sides are reset regardless of the selection, and this call is not main-thread confined.
   */
  override fun restartAll() {
    allHistoryLoader.restart()
    searchResultsLoader.restart()
    cumulativeSearchResults.clearAllSummaries()
  }

  override fun loadingSequenceState(): Observable<LoadingSequenceState> {
    return currentLoader().switchMap {
      when (it) {
        ALL_HISTORY -> allHistoryLoader.loadingSequenceState()
        SEARCH_RESULTS -> searchResultsLoader.loadingSequenceState()
      }
    }
  }

  override fun loadingState(): Observable<TransactionsLoaderState> {
    return currentLoader().switchMap {
      when (it) {
        ALL_HISTORY -> allHistoryLoader.loadingState()
        SEARCH_RESULTS -> searchResultsLoader.loadingState()
      }
    }
  }

  override fun error(): Observable<Optional<FailureMessage>> {
    return currentLoader().switchMap {
      when (it) {
        ALL_HISTORY -> allHistoryLoader.error()
        SEARCH_RESULTS -> searchResultsLoader.error()
      }
    }
  }

  override fun add(summary: HistoricalTransactionSummary): Boolean {
    // Both results are stored in vals before `||`, so both stores are always changed; an inline
    // `||` would skip the second call once the first returned true.
    val didAddToHistory = allHistoryLoader.add(summary)
    // The search list only gains the summary if it is not already present.
    val didAddSearchResult = cumulativeSearchResults.addIfNotPresent(summary)
    return didAddToHistory || didAddSearchResult
  }

  override fun updateSummaryIdsIfPresent(
    oldIds: TransactionAndTenderIds,
    newIds: TransactionAndTenderIds
  ): Boolean {
    val didUpdateHistoryIds = allHistoryLoader.updateSummaryIdsIfPresent(oldIds, newIds)
    val didUpdateSearchIds = cumulativeSearchResults.updateSummaryIdsIfPresent(oldIds, newIds)
    return didUpdateHistoryIds || didUpdateSearchIds
  }

  override fun update(summary: HistoricalTransactionSummary): Boolean {
    val didUpdateHistory = allHistoryLoader.update(summary)
    // The search list only replaces an existing entry and never adds a new one.
    val didUpdateCumulative = cumulativeSearchResults.safelyReplaceIfPresent(summary)
    return didUpdateHistory || didUpdateCumulative
  }

  override fun update(summaries: List<HistoricalTransactionSummary>): Boolean {
    val didUpdateHistory = allHistoryLoader.update(summaries)
    val didUpdateCumulative = cumulativeSearchResults.safelyReplaceIfPresent(summaries)
    return didUpdateHistory || didUpdateCumulative
  }

  override fun updateRelated(transaction: HistoricalTransaction): Boolean {
    val didUpdateHistoryRelated = allHistoryLoader.updateRelated(transaction)
    val didUpdateCumulativeRelated = cumulativeSearchResults.updateRelatedSummaries(transaction)
    return didUpdateHistoryRelated || didUpdateCumulativeRelated
  }

  /**
   * Nothing to do on exit, since the subscription is already disposed through disposeOnExit.
   */
  override fun onExitScope() = Unit
}
