package com.squareup.transactionhistory.historical

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.activity.updateRelatedSummaries
import com.squareup.receiving.FailureMessage
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.LoadingSequenceState
import com.squareup.transactionhistory.LoadingSequenceState.ACTIVE
import com.squareup.transactionhistory.LoadingSequenceState.FINISHED
import com.squareup.transactionhistory.NO_ERROR
import com.squareup.transactionhistory.TransactionAndTenderIds
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.TransactionsLoaderState
import com.squareup.transactionhistory.TransactionsLoaderState.ERROR
import com.squareup.transactionhistory.TransactionsLoaderState.LOADED
import com.squareup.transactionhistory.TransactionsLoaderState.LOADING_INITIAL_REQUEST
import com.squareup.transactionhistory.TransactionsLoaderState.LOADING_NEXT_REQUEST
import com.squareup.transactionhistory.historical.LoaderType.NONE
import com.squareup.transactionhistory.historical.LoaderType.PENDING
import com.squareup.transactionhistory.historical.LoaderType.PROCESSED
import com.squareup.transactionhistory.mappings.historical.fromPendingToHistoricalTransactionSummaries
import com.squareup.transactionhistory.mappings.historical.fromProcessedToHistoricalTransactionSummaries
import com.squareup.transactionhistory.pending.PendingTransactionSummary
import com.squareup.transactionhistory.pending.PendingTransactionsLoader
import com.squareup.transactionhistory.processed.ProcessedTransactionSummary
import com.squareup.transactionhistory.processed.ProcessedTransactionsLoader
import com.squareup.util.Optional
import com.squareup.util.exhaustive
import com.squareup.util.rx2.Observables
import io.reactivex.Observable
import io.reactivex.Scheduler
import shadow.com.squareup.mortar.MortarScopes
import shadow.mortar.MortarScope
import java.util.Comparator
import javax.inject.Inject

/**
 * Combines the summaries of a [PendingTransactionsLoader] and a
 * [ProcessedTransactionsLoader] into a single [TransactionSummariesList].
 *
 * Loading strategy: attempt to load [PendingTransactionSummary]s first. Once there are no more
 * of those, attempt to load [ProcessedTransactionSummary]s. If additional loads are requested,
 * attempt to continue _only_ loading those.
 */
class RealHistoricalTransactionsLoader @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  @Main private val mainScheduler: Scheduler,
  private val pendingTransactionsLoader: PendingTransactionsLoader,
  private val processedTransactionsLoader: ProcessedTransactionsLoader,
  private val combinedSummaries: TransactionSummariesList
) : HistoricalTransactionsLoader {
  /* Whether a load request has completed. Decides which loading state the next load reports. */
  private var hasCompletedFirstLoadRequest = false
  /* The current loading state, exposed through loadingState(). */
  private val loadingState = BehaviorRelay.createDefault(TransactionsLoaderState.START)
  /* The type of loader we should be loading next, either PendingTransactionsLoader or ProcessedTransactionsLoader. */
  private var currentLoader = PENDING
  /* Track the last loader against which we've requested a load. */
  private var lastLoadRequestAgainst = NONE

  init {
    // Sets the default order; setSortOrder() can replace it later.
    combinedSummaries.setSortOrder(HistoricalTransactionComparator)
  }

  override fun onEnterScope(scope: MortarScope) {
    scope.register(pendingTransactionsLoader)
    scope.register(processedTransactionsLoader)

    // Each subscription is disposed when the scope exits, which is why onExitScope() does nothing.
    MortarScopes.disposeOnExit(scope, pendingTransactionsLoader.loadingSequenceState()
        .subscribe { pendingState ->
          when (pendingState) {
            // The pending sequence state decides which loader the next loadNext() goes to.
            LoadingSequenceState.START, ACTIVE -> currentLoader = PENDING
            FINISHED -> currentLoader = PROCESSED
          }.exhaustive
        })

    MortarScopes.disposeOnExit(scope, pendingTransactionsLoader.cumulativeSummaries()
        .subscribe { newlyFetchedSummaries ->
          combinedSummaries.safelyReplacePendingSummaries(newlyFetchedSummaries.fromPendingToHistoricalTransactionSummaries())
          // Only a non-empty page of pending summaries reports LOADED. An empty page reports
          // nothing, because processed loading takes over in the next step.
          maybeUpdateLoadingState(newlyFetchedSummaries)
          // On an empty pending page this switches to PROCESSED and requests again. That call
          // changes lastLoadRequestAgainst, so it has to run after the loading state is updated.
          maybeAutoLoadProcessedSummaries(newlyFetchedSummaries)
        })

    MortarScopes.disposeOnExit(scope, processedTransactionsLoader.cumulativeSummaries()
        .subscribe { newlyFetchedSummaries ->
          combinedSummaries.addOrSafelyReplace(newlyFetchedSummaries.fromProcessedToHistoricalTransactionSummaries())
        })

    MortarScopes.disposeOnExit(scope, processedTransactionsLoader.loadingState()
        .subscribe { it ->
          when (it) {
            // These are skipped because loadNext() already emitted its own LOADING state.
            TransactionsLoaderState.START, LOADING_INITIAL_REQUEST, LOADING_NEXT_REQUEST -> { } // nothing to do for these states
            LOADED -> {
              // After the first LOADED, later requests report LOADING_NEXT_REQUEST instead of
              // LOADING_INITIAL_REQUEST.
              updateNextLoadingState(true)
              loadingState.accept(LOADED)
            }
            // hasCompletedFirstLoadRequest is left unchanged, so a retry reports the same loading
            // state as the failed request.
            ERROR -> loadingState.accept(ERROR)
          }.exhaustive
        })
  }

  /*
   * Marks the load as complete only when the last request was against pending transactions
   * and returned summaries. When it returned none, processed transactions are loaded
   * automatically, so the loading state stays as it is.
   */
  private fun maybeUpdateLoadingState(newlyFetchedSummaries: List<PendingTransactionSummary>) {
    if (pendingSummariesAvailable(newlyFetchedSummaries)) {
      updateNextLoadingState(true)
      loadingState.accept(LOADED)
    }
  }

  /*
   * If we're currently loading against pending transactions and have exhausted all pending
   * transactions, load against processed transactions.
   */
  private fun maybeAutoLoadProcessedSummaries(newlyFetchedSummaries: List<PendingTransactionSummary>) {
    if (noPendingSummariesAvailable(newlyFetchedSummaries)) {
      currentLoader = PROCESSED
      loadNext()
    }
  }

  /** True if the most recent load request was against pending transactions and
      returned more than zero summaries. */
  private fun pendingSummariesAvailable(newlyFetchedSummaries: List<PendingTransactionSummary>) =
      newlyFetchedSummaries.isNotEmpty() && (lastLoadRequestAgainst == PENDING)

  /** True if the most recent load request was against pending transactions and
      returned zero summaries. */
  private fun noPendingSummariesAvailable(newlyFetchedSummaries: List<PendingTransactionSummary>) =
      newlyFetchedSummaries.isEmpty() && (lastLoadRequestAgainst == PENDING)

  /**
   * Delegates loadNext() calls to the loader selected by [currentLoader], which is
   * [PendingTransactionsLoader] until pending transactions are exhausted and
   * [ProcessedTransactionsLoader] afterwards.
   */
  override fun loadNext() {
    // The loader state is held in plain fields, so all callers must be on the main thread.
    mainThread.confine()

    // Must be set before delegating, because summaries and errors that arrive in response are
    // attributed by checking lastLoadRequestAgainst.
    this.lastLoadRequestAgainst = currentLoader
    // Emitted before delegating, so the LOADING state always comes before the LOADED or ERROR that
    // the request produces.
    loadingState.accept(nextLoadingState())
    when (currentLoader) {
      PENDING -> pendingTransactionsLoader.loadNext()
      PROCESSED -> processedTransactionsLoader.loadNext()
      // currentLoader is only ever set to PENDING or PROCESSED here, so this branch does no
      // loading.
      NONE -> { }
    }
  }

  /**
   * The summaries of both loaders, combined.
   */
  override fun cumulativeSummaries(): Observable<List<HistoricalTransactionSummary>> =
      combinedSummaries.summaries()

  override fun setSortOrder(comparator: Comparator<HistoricalTransactionSummary>) {
    combinedSummaries.setSortOrder(comparator)
  }

  override fun getSummary(ids: TransactionIds) = combinedSummaries.getSummary(ids)

  override fun restart() {
    mainThread.confine()
    resetLoader()
  }

  private fun resetLoader() {
    // With lastLoadRequestAgainst back at NONE, error() reports NO_ERROR and
    // loadingSequenceState() reports START until the next loadNext().
    currentLoader = PENDING
    lastLoadRequestAgainst = NONE
    updateNextLoadingState(false)
    loadingState.accept(TransactionsLoaderState.START)

    pendingTransactionsLoader.restart()
    processedTransactionsLoader.restart()
    combinedSummaries.clearAllSummaries()
  }

  override fun onExitScope() {
    // do nothing
  }

  /**
   * Mimics the behavior of the [PendingTransactionsLoader] and
   * [ProcessedTransactionsLoader]'s LoadingSequenceState to show ACTIVE or
   * FINISHED in the following order:
   *  - start with pending transactions
   *  - then load processed transactions
   *
   * but switch automatically between the two as needed based on the last load request.
   */
  override fun loadingSequenceState(): Observable<LoadingSequenceState> =
      Observables.combineLatest(
          pendingTransactionsLoader.loadingSequenceState(),
          processedTransactionsLoader.loadingSequenceState()
      ) { pendingState, processedState ->
        when (lastLoadRequestAgainst) {
          // Once pending loads are exhausted, processed loads start automatically, so a FINISHED
          // pending sequence still counts as ACTIVE for the combined sequence.
          PENDING -> if (pendingState == FINISHED) ACTIVE else pendingState
          // A processed loader still at START means pending summaries were already loaded, so the
          // combined sequence is ACTIVE rather than at START.
          PROCESSED -> if (processedState == LoadingSequenceState.START) ACTIVE else processedState
          NONE -> {
            // Before any request is recorded, both loaders must still be at START; otherwise this
            // throws. lastLoadRequestAgainst is read on each emission, not at subscription.
            if (pendingState == ACTIVE || pendingState == FINISHED ||
                processedState == ACTIVE || processedState == FINISHED
            ) {
              throw IllegalStateException(
                  "Inconsistent state: lastLoadRequest == NONE but pendingState == $pendingState and processedState == $processedState")
            }
            return@combineLatest LoadingSequenceState.START
          }
        }
      }.distinctUntilChanged()

  override fun loadingState(): Observable<TransactionsLoaderState> {
    // The relay replays its latest state to new subscribers. Repeated values, such as two LOADED
    // in a row, are dropped.
    return loadingState.observeOn(mainScheduler).distinctUntilChanged()
  }

  /** Mimics the behavior of the [PendingTransactionsLoader] and
   * [ProcessedTransactionsLoader]'s load state if we're only using one or the
   * other. */
  private fun nextLoadingState(): TransactionsLoaderState {
    if (hasCompletedFirstLoadRequest) {
      return LOADING_NEXT_REQUEST
    } else {
      return LOADING_INITIAL_REQUEST
    }
  }

  private fun updateNextLoadingState(completedFirstLoadRequest: Boolean) {
    hasCompletedFirstLoadRequest = completedFirstLoadRequest
  }

  override fun error(): Observable<Optional<FailureMessage>> =
      Observables.combineLatest(
          pendingTransactionsLoader.error(),
          processedTransactionsLoader.error()
      ) { pendingError, processedError ->
        when (lastLoadRequestAgainst) {
          // Only the error from the loader that was last requested is surfaced. Errors from the
          // other loader are ignored.
          PENDING -> pendingError
          PROCESSED -> processedError
          // No request has been made since the start or a restart, so no error is reported.
          NONE -> NO_ERROR
        }
      }.distinctUntilChanged()

  override fun add(summary: HistoricalTransactionSummary) = combinedSummaries.addIfNotPresent(summary)

  override fun updateSummaryIdsIfPresent(
      oldIds: TransactionAndTenderIds,
      newIds: TransactionAndTenderIds
  ) = combinedSummaries.updateSummaryIdsIfPresent(oldIds, newIds)

  override fun update(summary: HistoricalTransactionSummary) = combinedSummaries.safelyReplaceIfPresent(summary)

  override fun update(summaries: List<HistoricalTransactionSummary>) = combinedSummaries.safelyReplaceIfPresent(summaries)

  override fun updateRelated(transaction: HistoricalTransaction) = combinedSummaries.updateRelatedSummaries(transaction)
}
