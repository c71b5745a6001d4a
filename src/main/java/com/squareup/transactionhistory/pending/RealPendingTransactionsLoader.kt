package com.squareup.transactionhistory.pending

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.payment.pending.PendingTransactionsStore
import com.squareup.receiving.FailureMessage
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.LoadingSequenceState
import com.squareup.transactionhistory.NO_ERROR
import com.squareup.transactionhistory.TransactionsLoaderState
import com.squareup.util.Optional
import com.squareup.util.rx2.requireValue
import io.reactivex.Observable
import io.reactivex.Scheduler
import javax.inject.Inject
import shadow.com.squareup.mortar.MortarScopes
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

/** Sentinel comparator meaning "keep the store's order". */
val NO_OP_COMPARATOR: Comparator<PendingTransactionSummary> = Comparator { _, _ -> 0 }

class RealPendingTransactionsLoader @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  @Main private val mainScheduler: Scheduler,
  transactionsStore: PendingTransactionsStore
) : PendingTransactionsLoader, Scoped {

  /**
   * Starts at NONE, so a subscriber first gets the empty list. With distinctUntilChanged, a
   * repeated LOAD_NEXT never queries the store again until a RESTART comes in between.
   */
  private val lastRequest: BehaviorRelay<RequestType> =
      BehaviorRelay.createDefault(RequestType.NONE)

  /**
   * Results based on [lastRequest].
   *
   *  [RequestType.NONE] and [RequestType.RESTART]: an empty list is emitted.
   *  [RequestType.LOAD_NEXT]: all pending summaries from the store are emitted, sorted with
   *   [comparator] unless it is [NO_OP_COMPARATOR].
   */
  private val cumulativeSummaries: Observable<List<PendingTransactionSummary>> = lastRequest
      .distinctUntilChanged()
      .switchMap<List<PendingTransactionSummary>> { requestType ->
        return@switchMap when (requestType) {

          // No pending transactions to report; the empty list is cached.
          RequestType.NONE, RequestType.RESTART -> Observable.just(emptyList<PendingTransactionSummary>())
              .replay(1).refCount()

          // Loading states are updated before the store is queried.
          RequestType.LOAD_NEXT -> {
            // These relays are assigned in init, after this property. That is fine because this
            // lambda runs only once something subscribes.
            loadingState.accept(TransactionsLoaderState.LOADING_INITIAL_REQUEST)
            loadingSequenceState.accept(LoadingSequenceState.ACTIVE)

            transactionsStore.allTransactionSummaries()
                .map {
                  // Identity check: only the sentinel instance skips sorting. An equivalent
                  // comparator still sorts. The comparator is read per store emission, so a new
                  // sort order applies from the next emission.
                  if (comparator !== NO_OP_COMPARATOR) {
                    it.sortedWith(comparator)
                  } else {
                    it
                  }
                }
                .doOnNext { nextPage ->
                  loadingState.accept(if (nextPage.isNotEmpty())
                    TransactionsLoaderState.LOADING_FINISHED_WITH_MORE_REQUESTS
                  else
                    TransactionsLoaderState.LOADING_FINISHED_AFTER_LAST_REQUEST)
                  // Every store emission marks the sequence FINISHED, so loadNext is ignored until
                  // restart.
                  loadingSequenceState.accept(LoadingSequenceState.FINISHED)
                }
          }
        }
      }

  internal val loadingState: BehaviorRelay<TransactionsLoaderState>

  override fun onEnterScope(scope: MortarScope) {
    // Keeps the request pipeline running for the scope's lifetime. Each subscriber to
    // cumulativeSummaries() runs its own switchMap.
    cumulativeSummaries.subscribe()
        .also { MortarScopes.disposeOnExit(scope, it) }
  }

  override fun onExitScope() {
  }

  /**
   * State machine indicating whether a loading sequence is underway, over or not yet begun.
   * See [LoadingSequenceState].
   */
  internal val loadingSequenceState: BehaviorRelay<LoadingSequenceState>

  /** Last reported error; starts as [NO_ERROR]. */
  private val lastError: BehaviorRelay<Optional<FailureMessage>>

  internal var comparator: Comparator<PendingTransactionSummary> = NO_OP_COMPARATOR

  init {
    this.loadingSequenceState = BehaviorRelay.createDefault(LoadingSequenceState.START)
    loadingState = BehaviorRelay.createDefault(TransactionsLoaderState.START)
    lastError = BehaviorRelay.createDefault(NO_ERROR)
  }

  override fun loadNext() {
    mainThread.confine()
    // Only one LOAD_NEXT per sequence. Calls made while ACTIVE or FINISHED are dropped.
    if (loadingSequenceState.isStart()) {
      lastRequest.accept(RequestType.LOAD_NEXT)
    }
  }

  override fun cumulativeSummaries(): Observable<List<PendingTransactionSummary>> {
    return cumulativeSummaries
  }

  override fun setSortOrder(comparator: Comparator<PendingTransactionSummary>) {
    mainThread.confine()
    this.comparator = comparator
  }

  override fun restart() {
    mainThread.confine()
    resetLoader()
    // Switching to RESTART disposes the store query, so its later emissions cannot overwrite the
    // reset states.
    lastRequest.accept(RequestType.RESTART)
  }

  private fun resetLoader() {
    loadingState.accept(TransactionsLoaderState.START)
    loadingSequenceState.accept(LoadingSequenceState.START)
  }

  /**
   * @return an observable that updates on changes to [loadingSequenceState], emitting on the [Main] thread.
   *
   * @see LoadingSequenceState for more
   */
  override fun loadingSequenceState(): Observable<LoadingSequenceState> {
    return loadingSequenceState.observeOn(mainScheduler).distinctUntilChanged()
  }

  private fun BehaviorRelay<LoadingSequenceState>.isStart(): Boolean {
    // Never empty, since the relay is created with a default.
    return requireValue() === LoadingSequenceState.START
  }

  /**
   * @return an observable that updates on changes to [loadingState], emitting on the [Main] thread.
   */
  override fun loadingState(): Observable<TransactionsLoaderState> {
    return loadingState.observeOn(mainScheduler).distinctUntilChanged()
  }

  /**
   * @return an observable that updates on changes to [lastError], emitting on the [Main] thread.
   */
  override fun error(): Observable<Optional<FailureMessage>> {
    return lastError.observeOn(mainScheduler).distinctUntilChanged()
  }

}
