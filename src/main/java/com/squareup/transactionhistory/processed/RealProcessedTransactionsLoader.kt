/*
 * Loads processed transaction summaries page by page from ProcessedTransactionsStore. It adapts
 * AbstractLoader's input, fetch and state model to a loading sequence that moves through START,
 * ACTIVE and FINISHED. configureWith or restart resets the sequence to START and refreshes; while
 * in START, fetch returns empty pages without touching the store. The first loadNext moves the
 * sequence to ACTIVE, so later fetches pull real pages. Each store result updates the sequence
 * state, the paging info and the stored error, and these drive the loading-state, error and
 * cumulative-summary streams; public entry points are confined to the main thread.
 */
package com.squareup.transactionhistory.processed

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.connectivity.ConnectivityMonitor
import com.squareup.datafetch.AbstractLoader
import com.squareup.datafetch.LoaderError
import com.squareup.receiving.FailureMessage
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.Configuration
import com.squareup.transactionhistory.LoadingSequenceState
import com.squareup.transactionhistory.LoadingSequenceState.ACTIVE
import com.squareup.transactionhistory.LoadingSequenceState.FINISHED
import com.squareup.transactionhistory.LoadingSequenceState.START
import com.squareup.transactionhistory.NO_ERROR
import com.squareup.transactionhistory.TransactionsLoaderState
import com.squareup.transactionhistory.TransactionsLoaderState.ERROR
import com.squareup.transactionhistory.TransactionsLoaderState.LOADED
import com.squareup.transactionhistory.TransactionsLoaderState.LOADING_INITIAL_REQUEST
import com.squareup.transactionhistory.TransactionsLoaderState.LOADING_NEXT_REQUEST
import com.squareup.util.Optional
import com.squareup.util.rx2.requireValue
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import shadow.com.squareup.mortar.MortarScopes
import shadow.mortar.MortarScope
import javax.inject.Inject

class RealProcessedTransactionsLoader @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  @Main private val mainScheduler: Scheduler,
  private val transactionsStore: ProcessedTransactionsStore,
  connectivityMonitor: ConnectivityMonitor
) : AbstractLoader<Unit, ProcessedTransactionSummary>(connectivityMonitor, mainScheduler, mainThread, 0L),
  ProcessedTransactionsLoader {
  /**
   * Set to true only after a store fetch returns a Success response in the current sequence. It
   * chooses LOADING_NEXT_REQUEST over LOADING_INITIAL_REQUEST for Progress states, and resetLoader
   * sets it back to false.
   */
  private var hasCompletedFirstLoadRequest: Boolean = false
  /**
   * Once this holds a value, the first input has been emitted. It is never cleared, so only the
   * very first refresh or loadNext emits here.
   */
  private val initRequested = BehaviorRelay.create<Unit>()
  /**
   * Emits an extra input when loadNext is called in the ERROR state; input() merges it with
   * initRequested.
   */
  private val onLoadAfterErrorRequested = PublishRelay.create<Unit>()
  /**
   * Each Results emission is flattened into one list, so pages [[a, b], [c]] become [a, b, c]
   * before sorting. The comparator is read on each emission, so setSortOrder only affects later
   * emissions.
   */
  private val cumulativeSummaries: Observable<List<ProcessedTransactionSummary>> =
    results()
      .observeOn(mainScheduler)
      .map(::summaries)
      .map { summaries ->
        if (comparator !== NO_OP_COMPARATOR) {
          summaries.sortedWith(comparator)
        } else {
          summaries
        }
      }
      .startWith(emptyList<ProcessedTransactionSummary>())

  /**
   * Created with a default, so the requireValue calls below always find a value.
   */
  private val loadingSequenceState = BehaviorRelay.createDefault(LoadingSequenceState.START)
  /**
   * Mirrors the latest loadingState emission so loadNext can read it synchronously. It stays
   * current only while something subscribes to loadingState, which onEnterScope ensures.
   */
  private var currentLoadingState: TransactionsLoaderState = TransactionsLoaderState.START
  /**
   * This stream is cold, so doOnNext runs once per subscriber. Because of distinctUntilChanged,
   * the mirror changes only on a real transition.
   */
  private val loadingState: Observable<TransactionsLoaderState> =
    state()
      .observeOn(mainScheduler)
      .map(::toTransactionsLoaderState)
      .distinctUntilChanged()
      .doOnNext { currentLoadingState = it }

  /**
   * Holds the failure stored for the current sequence. hasError reads it to turn Results into
   * ERROR, and error() maps it to a FailureMessage.
   */
  private val lastError = BehaviorRelay.createDefault(NO_LAST_ERROR)
  private val disposables = CompositeDisposable()

  private var comparator: Comparator<ProcessedTransactionSummary> = NO_OP_COMPARATOR
  /**
   * Recomputed every time the sequence state is set. It supplies the paging params and the next
   * key placed in every Response.
   */
  private var pagingInfo = PagingInfo.forNewOrRestartedLoadingSequence()

  override fun onEnterScope(scope: MortarScope) {
    super.onEnterScope(scope)
    // Holds a subscription for the life of the scope, which keeps currentLoadingState up to date.
    MortarScopes.disposeOnExit(scope, loadingState.subscribe())
  }

  override fun onExitScope() {
    // Drops the input() connections collected in disposables.
    disposables.clear()
  }

  override fun configureWith(configuration: Configuration): Boolean {
    mainThread.confine()
    // A new sequence starts only when the store accepts the configuration; otherwise the current
    // sequence is left untouched.
    if (transactionsStore.configureWith(configuration)) {
      startNewLoadingSequence()
      return true
    }
    return false
  }

  private fun startNewLoadingSequence() {
    resetLoader()
  }

  override fun loadNext() {
    mainThread.confine()
    // The first loadNext after a reset flips START to ACTIVE, so the fetch it triggers goes to the
    // store instead of returning an empty page.
    if (isStart(loadingSequenceState)) {
      setLoadingSequenceState(ACTIVE)
    }
    // After an error, a new input is pushed instead of calling loadMore.
    if (currentLoadingState == ERROR) {
      onLoadAfterErrorRequested.accept(Unit)
    } else {
      initAbstractLoaderOrElse {
        loadMore(null)
      }
    }
  }

  override fun cumulativeSummaries(): Observable<List<ProcessedTransactionSummary>> {
    return cumulativeSummaries
  }

  private fun summaries(
    results: AbstractLoader.LoaderState.Results<Unit, ProcessedTransactionSummary>
  ): List<ProcessedTransactionSummary> {
    return results.items.flatMap { it }
  }

  override fun setSortOrder(comparator: Comparator<ProcessedTransactionSummary>) {
    this.comparator = comparator
  }

  override fun restart() {
    mainThread.confine()
    restartCurrentLoadingSequence()
  }

  private fun restartCurrentLoadingSequence() {
    // Unlike startNewLoadingSequence, this also restarts the store's pagination before the same
    // reset.
    transactionsStore.restartPaginationSequence()
    resetLoader()
  }

  /**
   * Resets in order: the sequence goes to START (which recomputes pagingInfo), then the
   * first-request flag, the mirrored state (so loadNext does not see a stale ERROR), and the
   * stored error. The final refresh then fetches while in START and gets an empty page.
   */
  private fun resetLoader() {
    setLoadingSequenceState(START)
    updateNextLoadingState(false)
    currentLoadingState = TransactionsLoaderState.START
    lastError.accept(NO_LAST_ERROR)
    refresh()
  }

  override fun loadingSequenceState(): Observable<LoadingSequenceState> {
    return loadingSequenceState
        .observeOn(mainScheduler)
        .distinctUntilChanged()
  }

  private fun setLoadingSequenceState(state: LoadingSequenceState) {
    loadingSequenceState.accept(state)
    // Reads the relay's new value back, so pagingInfo always matches the state just accepted.
    pagingInfo = pagingInfoFor(loadingSequenceState)
  }

  private fun isStart(loadingSequenceState: BehaviorRelay<LoadingSequenceState>): Boolean {
    return loadingSequenceState.requireValue() == START
  }

  private fun isActive(loadingSequenceState: BehaviorRelay<LoadingSequenceState>): Boolean {
    return loadingSequenceState.requireValue() == ACTIVE
  }

  private fun isFinished(loadingSequenceState: BehaviorRelay<LoadingSequenceState>): Boolean {
    return loadingSequenceState.requireValue() == FINISHED
  }

  private fun pagingInfoFor(loadingSequenceState: BehaviorRelay<LoadingSequenceState>): PagingInfo {
    return when (loadingSequenceState.requireValue()) {
      START -> PagingInfo.forNewOrRestartedLoadingSequence()
      ACTIVE -> PagingInfo.forActiveLoadingSequence()
      FINISHED -> PagingInfo.forFinishedLoadingSequence()
    }
  }

  override fun loadingState(): Observable<TransactionsLoaderState> {
    return loadingState
  }

  private fun toTransactionsLoaderState(
    state: AbstractLoader.LoaderState<Unit, ProcessedTransactionSummary>
  ): TransactionsLoaderState {
    // While the sequence is START, every loader state maps to START, including the results of the
    // empty refresh.
    if (isStart(loadingSequenceState)) {
      return TransactionsLoaderState.START
    }
    return when (state) {
      is AbstractLoader.LoaderState.Progress -> nextLoadingState()
      is AbstractLoader.LoaderState.Results -> if (isFinished(
          loadingSequenceState
        ) && hasError(lastError)
      ) {
        ERROR
      } else LOADED
      is AbstractLoader.LoaderState.Failure -> ERROR
    }
  }

  private fun nextLoadingState(): TransactionsLoaderState {
    return if (hasCompletedFirstLoadRequest) LOADING_NEXT_REQUEST else LOADING_INITIAL_REQUEST
  }

  private fun updateNextLoadingState(completedFirstLoadRequest: Boolean) {
    hasCompletedFirstLoadRequest = completedFirstLoadRequest
  }

  /**
   * Only the FailureMessage of the stored failure is exposed, and distinctUntilChanged drops
   * repeats such as clearing an error that is already empty.
   */
  override fun error(): Observable<Optional<FailureMessage>> {
    return lastError
        .observeOn(mainScheduler)
        .map { optionalError ->
          optionalError.valueOrNull?.let { Optional.of(it.failureMessage) } ?: NO_ERROR
        }
        .distinctUntilChanged()
  }

  /**
   * Emits the first input if none has been requested yet, otherwise runs [loadRequest].
   */
  private fun initAbstractLoaderOrElse(loadRequest: () -> Unit) {
    if (!initRequested.hasValue()) {
      initRequested.accept(Unit)
    } else {
      loadRequest()
    }
  }

  /**
   * Each call builds a new stream. replay(1) hands the latest input to late subscribers, and
   * autoConnect connects on the first subscriber, passing the connection to disposables.
   */
  override fun input(): Observable<Unit> {
    return Observable
        .merge(initRequested, onLoadAfterErrorRequested)
        .replay(1)
        .autoConnect(1) {
          disposables.add(it)
        }
  }

  /**
   * Until an input exists, this emits the first input instead of calling the base refresh.
   */
  override fun refresh() {
    mainThread.confine()
    initAbstractLoaderOrElse {
      super.refresh()
    }
  }

  override fun fetch(
    input: Unit,
    pagingParams: AbstractLoader.PagingParams,
    onSubscribe: Consumer<in Disposable>
  ): Single<AbstractLoader.Response<Unit, ProcessedTransactionSummary>> {
    // Only an ACTIVE sequence reaches the store; START and FINISHED get an empty page built from
    // pagingInfo.
    return if (isActive(loadingSequenceState)) {
      nextPageOfSummaries()
          .doAfterSuccess {
            if (it is AbstractLoader.Response.Success) {
              // A store Failure becomes Response.Error, so only a delivered page marks the first
              // request as done.
              updateNextLoadingState(true)
            }
          }
    } else {
      emptyPageOfSummaries()
    }
        .doOnSubscribe(onSubscribe)
  }

  private fun emptyPageOfSummaries(): Single<AbstractLoader.Response<Unit, ProcessedTransactionSummary>> {
    return Single.just(
        AbstractLoader.Response.Success(
            Unit,
            pagingInfo.pagingParams,
            emptyList(),
            pagingInfo.nextPagingKey
        )
    )
  }

  private fun nextPageOfSummaries(): Single<AbstractLoader.Response<Unit, ProcessedTransactionSummary>> {
    return transactionsStore
        .fetchNextSummaries()
        .doOnSuccess {
          // Must run before setLastErrorFor, which reads the state set here. Since this only sets
          // ACTIVE or FINISHED, the START branch in setLastErrorFor is never reached from this
          // path.
          setLoadingSequenceStateFor(it)
          setLastErrorFor(it)
        }
        .map {
          when (it) {
            is FetchNextSummariesResult.Success -> AbstractLoader.Response.Success(
                Unit,
                pagingInfo.pagingParams,
                it.transactionSummaries,
                pagingInfo.nextPagingKey
            )
            is FetchNextSummariesResult.Failure -> AbstractLoader.Response.Error(
                Unit,
                pagingInfo.pagingParams,
                LoaderError.ShowFailureError
            )
          }
        }
  }

  /**
   * An empty page ends the sequence, and a failure keeps it ACTIVE only if it is retryable, so
   * loadNext can try again.
   */
  private fun setLoadingSequenceStateFor(result: FetchNextSummariesResult) {
    setLoadingSequenceState(
        when (result) {
          is FetchNextSummariesResult.Success -> if (result.transactionSummaries.isEmpty()) {
            FINISHED
          } else {
            ACTIVE
          }
          is FetchNextSummariesResult.Failure -> if (result.failureMessage.retryable) {
            ACTIVE
          } else {
            FINISHED
          }
        }
    )
  }

  private fun setLastErrorFor(result: FetchNextSummariesResult) {
    lastError.accept(
        when (loadingSequenceState.requireValue()!!) {
          START -> throw IllegalStateException(
              ("Loading sequence should never be in start state if" +
                  " FetchNextSummariesResult is available")
          )
          // While ACTIVE, each result replaces the stored error: a success clears it and a failure
          // stores it.
          ACTIVE -> when (result) {
            is FetchNextSummariesResult.Success -> NO_LAST_ERROR
            is FetchNextSummariesResult.Failure -> Optional.of(result)
          }
          // Once FINISHED, the first stored failure is kept, and a final success clears it.
          FINISHED -> {
            // For example, retryable failure A is stored while ACTIVE, then non-retryable failure
            // B sets FINISHED; because A is present, A stays and B is dropped.
            val existingError = lastError.requireValue()
            when (result) {
              is FetchNextSummariesResult.Success -> NO_LAST_ERROR
              is FetchNextSummariesResult.Failure -> if (existingError.isPresent) {
                existingError
              } else {
                Optional.of(result)
              }
            }
          }
        }
    )
  }

  private fun hasError(
    lastResultRelay: BehaviorRelay<Optional<FetchNextSummariesResult.Failure>>
  ): Boolean {
    // The relay's value is nullable, so both a missing value and an empty Optional count as no
    // error.
    val lastResult = lastResultRelay.value
    return lastResult?.valueOrNull != null
  }
}
