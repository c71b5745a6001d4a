/*
 * Combines the forwarded-payment manager with the stored-payment, pending-capture and
 * local-payment monitors into cached streams of pending transaction counts, lists and lookups.
 * Each combined stream is moved onto the main scheduler and replays its latest value. Count
 * streams connect immediately through autoConnect(0) and put their connections into the shared
 * disposables, which onEnterScope hands to the Mortar scope for disposal on exit. List streams use
 * refCount, so they run only while observed. Property initializers run top to bottom, so any field
 * that a later initializer reads through its accessor must be declared above it. CountSmoother
 * supplies the smoothed counts, and ProcessingOfflineTransactionsMonitor turns internet state plus
 * the smoothed count into a boolean.
 */
package com.squareup.payment.pending

import androidx.annotation.VisibleForTesting
import com.squareup.billhistory.model.BillHistory
import com.squareup.connectivity.ConnectivityMonitor
import com.squareup.connectivity.InternetState
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import com.squareup.payment.offline.ForwardedPaymentManager
import com.squareup.quantity.PerUnitFormatter
import com.squareup.queue.CaptureTask
import com.squareup.queue.sqlite.LocalPaymentsMonitor
import com.squareup.queue.sqlite.PendingCapturesMonitor
import com.squareup.queue.sqlite.StoredPaymentsMonitor
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.mappings.pending.toPendingTransactionSummaries
import com.squareup.transactionhistory.mappings.pending.toPendingTransactionSummary
import com.squareup.transactionhistory.pending.PendingTransaction
import com.squareup.transactionhistory.pending.PendingTransactionSummary
import com.squareup.util.ComparisonChain
import com.squareup.util.Optional
import com.squareup.util.Res
import com.squareup.util.rx2.getValueOrProvideDefault
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import javax.inject.Inject
import shadow.com.squareup.mortar.disposeOnExit
import shadow.mortar.MortarScope

/** A [PendingTransactionsStore] that monitors persisted transaction data. */
@SingleIn(LoggedInScope::class)
class RealPendingTransactionsStore @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  @Main private val mainScheduler: Scheduler,
  private val res: Res,
  private val perUnitFormatter: PerUnitFormatter,
  private val forwardedPaymentManager: ForwardedPaymentManager,
  private val storedPaymentsMonitor: StoredPaymentsMonitor,
  private val pendingCapturesMonitor: PendingCapturesMonitor,
  private val localPaymentsMonitor: LocalPaymentsMonitor,
  connectivityMonitor: ConnectivityMonitor,
  countSmoother: CountSmoother
) : PendingTransactionsStore {
  /**
   * Holds the autoConnect connections made while the properties initialize, plus the subscriptions
   * added in onEnterScope; all of them are disposed together when the scope exits.
   */
  private val disposables = CompositeDisposable()

  /**
   * @see PendingTransactionsStore.nonForwardedPendingTransactionsCount
   */
  private val nonForwardedPendingTransactionsCount: Observable<Int> =
    Observable.combineLatest(
        storedPaymentsMonitor.distinctStoredPaymentsCount(), // account for duplicates
        pendingCapturesMonitor.pendingCapturesCount(),
        localPaymentsMonitor.localPaymentsCount(),
        Function3 { storedCount: Int, pendingCapturesCount: Int, localPaymentsCount: Int ->
          storedCount + pendingCapturesCount + localPaymentsCount
        }
    )
        .observeOn(mainScheduler)
        .replay(1)
        .autoConnect(0) { disposables.add(it) }

  /**
   * @see PendingTransactionsStore.allPendingTransactionsCount
   */
  private val allPendingTransactionsCount: Observable<Int> =
    Observable.combineLatest(
        forwardedPaymentManager.forwardedPaymentsCount(),
        nonForwardedPendingTransactionsCount(),
        BiFunction { forwardedCount: Int, nonForwardedCount: Int ->
          forwardedCount + nonForwardedCount
        }
    ).observeOn(mainScheduler)
        .replay(1)
        .autoConnect(0) { disposables.add(it) }

  /**
   * @see PendingTransactionsStore.smoothedAllPendingTransactionsCount
   */
  private val smoothedAllPendingTransactionsCount: Observable<Int> =
    countSmoother.allPendingTransactionsCount.observeOn(mainScheduler)
        .replay(1)
        .autoConnect(0) { disposables.add(it) }

  /**
   * @see PendingTransactionsStore.ripenedAllPendingTransactionsCount
   */
  private val ripenedAllPendingTransactionsCount: Observable<Int> =
    Observable.combineLatest(
        forwardedPaymentManager.forwardedPaymentsCount(),
        storedPaymentsMonitor.distinctStoredPaymentsCount(), // account for duplicates
        pendingCapturesMonitor.ripenedPendingCapturesCount(),
        localPaymentsMonitor.ripenedLocalPaymentsCount(),
        Function4 { forwardedCount: Int, storedCount: Int, pendingCapturesCount: Int, localPaymentsCount: Int ->
          forwardedCount + storedCount + pendingCapturesCount + localPaymentsCount
        }
    )
        .observeOn(mainScheduler)
        .replay(1)
        .autoConnect(0) { disposables.add(it) }

  /**
   * @see PendingTransactionsStore.smoothedRipenedAllPendingTransactionsCount
   */
  private val smoothedRipenedAllPendingTransactionsCount: Observable<Int> =
    countSmoother.ripenedAllPendingTransactionsCount.observeOn(mainScheduler)
        .replay(1)
        .autoConnect(0) { disposables.add(it) }

  /**
   * @see PendingTransactionsStore.allTransactionSummaries
   */
  private val allTransactionSummaries: Observable<List<PendingTransactionSummary>> =
    Observable.combineLatest(
        allForwardedTransactionsAsBillHistory(),
        storedPaymentsMonitor.allDistinctStoredPaymentsAsBillHistory(res), // account for duplicates
        pendingCapturesMonitor.allPendingCapturesAsBillHistory(res),
        localPaymentsMonitor.allLocalPaymentsAsBillHistory(res),
        Function4 { t1: List<BillHistory>, t2: List<BillHistory>, t3: List<BillHistory>, t4: List<BillHistory> ->
          (t1 + t2 + t3 + t4).map { toPendingTransactionSummary(it, res, perUnitFormatter) }
        }
    )
        .observeOn(mainScheduler)
        .replay(1)
        .refCount()

  /**
   * Uses the same four sources as allTransactionSummaries but keeps the raw BillHistory items.
   * They are concatenated in the order forwarded, stored, pending captures, local. refCount keeps
   * the upstream subscribed only while at least one observer is attached.
   */
  private val allPendingTransactionsAsBillHistory: Observable<List<BillHistory>> = Observable.combineLatest(
      allForwardedTransactionsAsBillHistory(),
      storedPaymentsMonitor.allDistinctStoredPaymentsAsBillHistory(res), // account for duplicates
      pendingCapturesMonitor.allPendingCapturesAsBillHistory(res),
      localPaymentsMonitor.allLocalPaymentsAsBillHistory(res),
      Function4 { t1: List<BillHistory>, t2: List<BillHistory>, t3: List<BillHistory>, t4: List<BillHistory> ->
        t1 + t2 + t3 + t4
      }
  )
      .observeOn(mainScheduler)
      .replay(1)
      .refCount()

  /**
   * Each monitor's oldest task is wrapped in an Optional. combineLatest emits only after both
   * monitors have emitted, and then passes the older of the two, as chosen by
   * getOldestCaptureTask.
   */
  private val oldestStoredTransactionOrPendingCaptureTransaction: Observable<Optional<CaptureTask>> =
    Observable.combineLatest(
        storedPaymentsMonitor.oldestStoredPayment().map { Optional.of(it as CaptureTask) },
        pendingCapturesMonitor.oldestPendingCapture().map { Optional.of(it as CaptureTask) },
        BiFunction { lhs: Optional<CaptureTask>, rhs: Optional<CaptureTask> -> getOldestCaptureTask(lhs, rhs) }
    )
        .observeOn(mainScheduler)
        .replay(1)
        .autoConnect(0) { disposables.add(it) }

  /**
   * Returns the shared cached stream; it does not build a new chain per call.
   */
  override fun hasPendingTransactions(): Observable<Boolean> = hasPendingTransactions

  /**
   * Emits true when the smoothed count is above zero, for example 0 gives false and 3 gives true.
   * It reads smoothedAllPendingTransactionsCount, so that field must be initialized above this
   * one.
   */
  private val hasPendingTransactions: Observable<Boolean> =
    smoothedAllPendingTransactionsCount.map { it > 0 }
        .replay(1)
        .autoConnect(0) { disposables.add(it) }

  /**
   * Returns the single monitor stream created when the store is constructed.
   */
  override fun processingOfflineTransactions(): Observable<Boolean> = processingOfflinePayments

  /**
   * The monitor is built during construction and reads smoothedAllPendingTransactionsCount() at
   * that point, so it depends on that field already being initialized above.
   */
  private val processingOfflinePayments: Observable<Boolean> =
    ProcessingOfflineTransactionsMonitor(connectivityMonitor)
        .processingOfflineTransactions()
        .observeOn(mainScheduler)
        .replay(1)
        .autoConnect(0) { disposables.add(it) }

  /**
   * Subscribes to each autoConnected stream with a no-op observer, then ties every disposable
   * collected so far to the scope.
   */
  override fun onEnterScope(scope: MortarScope) {
    // The summary and bill-history list streams are left out because they are refCount-based and
    // start only when observed.
    disposables.addAll(
        nonForwardedPendingTransactionsCount.subscribe(),
        allPendingTransactionsCount.subscribe(),
        smoothedAllPendingTransactionsCount.subscribe(),
        ripenedAllPendingTransactionsCount.subscribe(),
        smoothedRipenedAllPendingTransactionsCount.subscribe(),
        hasPendingTransactions.subscribe(),
        oldestStoredTransactionOrPendingCaptureTransaction.subscribe(),
        processingOfflinePayments.subscribe()
    )
    // Disposing at scope exit also tears down the autoConnect connections added during
    // construction.
    disposables.disposeOnExit(scope)
  }

  /**
   *  Monitors whether offline mode status and the number of pending payments are both non-zero
   *  @see PendingTransactionsStore.processingOfflineTransactions
   *
   *  Conditions for showing the view:
   *  1. if we don't have internet and we have pending payments
   *  2. if we have internet and we have pending payments (ideally) we'd look at the oldest payment
   *  and show this view if they are offline capture and some of these can't be uploaded yet for
   *  some reason. However, since that implementation is too complex, we'll just show the view when
   *  the internet connection goes from disconnected to connected regardless of the number of
   *  pending payments. If there are no payments this view will be hidden on next
   *  smoothedAllPendingTransactionsCount tick.
   **/
  @VisibleForTesting
  inner class ProcessingOfflineTransactionsMonitor(connectivityMonitor: ConnectivityMonitor) {
    /**
     * Built in init; the public accessor applies one more distinctUntilChanged on top.
     */
    private val processingOfflineTransactionsObservable: Observable<Boolean>

    /**
     * Last computed result; the combiner reads it back on the next emission, so this state
     * persists between emissions.
     */
    @VisibleForTesting
    var processingOfflineTransactions = false

    /**
     * Null until the first emission, so the first value can never take the "connection just came
     * back" branch.
     */
    @VisibleForTesting
    var priorInternetState: InternetState? = null

    /**
     * Each call wraps the same underlying stream, so callers do not create separate combiner
     * state.
     */
    fun processingOfflineTransactions(): Observable<Boolean> {
      return processingOfflineTransactionsObservable.distinctUntilChanged()
    }

    /**
     * The combiner mutates the two fields above, so this monitor instance's result depends on the
     * order of past emissions, not only on the current ones.
     */
    init {
      processingOfflineTransactionsObservable = Observable.combineLatest(
          connectivityMonitor.internetState(),
          smoothedAllPendingTransactionsCount(),
          BiFunction { internetState: InternetState, pendingCount: Int ->
            processingOfflineTransactions = when {
              // Trace: NOT_CONNECTED with 2 pending gives true. CONNECTED with 2 gives true
              // through the prior-state branch. CONNECTED with 0 gives false. CONNECTED with 5
              // stays false until the connection drops again.
              internetState == InternetState.NOT_CONNECTED -> pendingCount > 0
              // Connection just came back: show regardless of the count.
              priorInternetState == InternetState.NOT_CONNECTED -> true
              else -> processingOfflineTransactions && pendingCount > 0
            }
            // Updated only after the when block, because the when must compare against the
            // previous emission's state.
            priorInternetState = internetState
            // The returned value also stays in the field, ready for the else branch on the next
            // emission.
            processingOfflineTransactions
          }
      )
          .distinctUntilChanged()
    }
  }

  /**
   * @see PendingTransactionsStore.allPendingTransactionsCount
   */
  override fun allPendingTransactionsCount(): Observable<Int> = allPendingTransactionsCount

  /**
   * @see PendingTransactionsStore.smoothedAllPendingTransactionsCount
   */
  override fun smoothedAllPendingTransactionsCount(): Observable<Int> =
    smoothedAllPendingTransactionsCount

  /**
   * @see PendingTransactionsStore.ripenedAllPendingTransactionsCount
   */
  override fun ripenedAllPendingTransactionsCount(): Observable<Int> = ripenedAllPendingTransactionsCount

  /**
   * @see PendingTransactionsStore.smoothedRipenedAllPendingTransactionsCount
   */
  override fun smoothedRipenedAllPendingTransactionsCount(): Observable<Int> =
    smoothedRipenedAllPendingTransactionsCount

  /**
   * @see PendingTransactionsStore.nonForwardedPendingTransactionsCount
   */
  override fun nonForwardedPendingTransactionsCount(): Observable<Int> =
    nonForwardedPendingTransactionsCount

  /**
   * Returns the cached refCount stream, so concurrent observers share one upstream subscription.
   */
  override fun allTransactionSummaries() = allTransactionSummaries

  /**
   * Same sharing as allTransactionSummaries, but it emits BillHistory instead of summaries.
   */
  override fun allPendingTransactionsAsBillHistory() = allPendingTransactionsAsBillHistory

  /**
   * Each call builds a new chain with its own replay, so separate callers do not share a cached
   * value.
   */
  @VisibleForTesting
  fun allForwardedTransactionSummaries(): Observable<List<PendingTransactionSummary>> =
    forwardedPaymentManager.allForwardedPayments()
        .map { toPendingTransactionSummaries(it, res, perUnitFormatter) }
        .observeOn(mainScheduler)
        .replay(1)
        .refCount()

  /**
   * Called by two field initializers; each call creates an independent replay, so the two list
   * streams subscribe to forwarded payments separately.
   */
  @VisibleForTesting
  fun allForwardedTransactionsAsBillHistory(): Observable<List<BillHistory>> =
    forwardedPaymentManager.allForwardedPayments()
        .map { list -> list.map { it.asBill(res) } }
        .observeOn(mainScheduler)
        .replay(1)
        .refCount()

  /**
   * Resolves to an empty Optional when the manager yields no payment for the id; otherwise it
   * wraps the payment converted to a bill.
   */
  @VisibleForTesting
  fun forwardedTransactionAsBillHistory(transactionId: String): Single<Optional<BillHistory>> =
    forwardedPaymentManager.forwardedPaymentWithId(transactionId)
        .map {
          // A null payment falls through both safe calls to the elvis branch and becomes an empty
          // Optional.
          it?.asBill(res)
              ?.let { billHistory -> Optional.of(billHistory) }
              ?: Optional.empty<BillHistory>()
        }

  /**
   * @see PendingTransactionsStore.onProcessedForwardedTransactionSummaries
   */
  override fun onProcessedForwardedTransactionSummaries(): Observable<List<PendingTransactionSummary>> =
    forwardedPaymentManager.onProcessedForwardedPayments()
        .map { toPendingTransactionSummaries(it, res, perUnitFormatter) }
        .observeOn(mainScheduler)

  /**
   * There is no replay here, so each subscriber gets its own chain, delivered on the main
   * scheduler.
   */
  override fun onProcessedForwardedTransactionsAsBillHistory(): Observable<List<BillHistory>> =
      forwardedPaymentManager.onProcessedForwardedPayments()
          .map { list -> list.map { it.asBill(res) } }
          .observeOn(mainScheduler)

  /**
   * @see PendingTransactionsStore.oldestStoredTransactionOrPendingCaptureTransactionTimestamp
   */
  override fun oldestStoredTransactionOrPendingCaptureTransactionTimestamp(): Long {
    // The replayed value is read synchronously, so callers must be on the main thread, where the
    // stream delivers.
    mainThread.confine()
    // If nothing has been replayed yet, the supplied empty Optional is used, and the result
    // becomes 0. A missing task or a null time also yields 0.
    return oldestStoredTransactionOrPendingCaptureTransaction.getValueOrProvideDefault {
      Optional.empty<CaptureTask>()
    }
        .valueOrNull
        ?.time
        ?: 0
  }

  /** @see PendingTransactionsStore.fetchTransaction */
  override fun fetchTransaction(ids: TransactionIds): Single<Optional<PendingTransaction>> {
    // A transaction may be known by either id, so both are tried.
    val clientId = ids.clientId
    // Every lookup with this id comes after all the clientId lookups.
    val serverId = ids.serverId

    // concatArray subscribes to the sources one at a time. filter and first stop at the first
    // present result, so later sources are not queried. The priority is forwarded by client then
    // by server, then stored, local and captures by client, then the same three by server. If
    // every source is empty, the result is an empty Optional.
    return Single.concatArray(
      forwardedTransactionAsBillHistory(clientId),
      forwardedTransactionAsBillHistory(serverId),

      storedPaymentsMonitor.fetchTransaction(res, clientId),
      localPaymentsMonitor.fetchTransaction(res, clientId),
      pendingCapturesMonitor.fetchTransaction(res, clientId),

      storedPaymentsMonitor.fetchTransaction(res, serverId),
      localPaymentsMonitor.fetchTransaction(res, serverId),
      pendingCapturesMonitor.fetchTransaction(res, serverId)
    )
        .observeOn(mainScheduler)
        .filter { it.isPresent }
        .map { Optional.of(it.value as PendingTransaction) }
        .first(Optional.empty())
  }

  /**
   * Intentionally empty; cleanup comes from disposeOnExit registered in onEnterScope.
   */
  override fun onExitScope() {
  }

  /**
   * Picks the older of two optional tasks; if one side is empty, the other side is returned
   * unchanged.
   */
  @VisibleForTesting
  fun getOldestCaptureTask(
    lhs: Optional<out CaptureTask>,
    rhs: Optional<out CaptureTask>
  ): Optional<CaptureTask> {
    return when {
      !lhs.isPresent && !rhs.isPresent -> Optional.empty()
      !lhs.isPresent -> rhs
      !rhs.isPresent -> lhs
      else -> {
        // Compares time first and looks at authorizationId only when the times are equal.
        val result = ComparisonChain.start()
            .compare(lhs.value.time, rhs.value.time)
            .compareWithNull(lhs.value.authorizationId, rhs.value.authorizationId)
            .result()

        // A positive result means lhs sorts after rhs, so rhs is returned. Ties keep lhs. Example:
        // lhs time 100 and rhs time 50 give a positive result, so rhs is returned.
        return if (result > 0) rhs else lhs
      }
    }
  }

  /**
   * Smooths the pending transaction counts: stored payment IDs are tracked until they show up as
   * forwarded or processed, so the count does not dip while payments move between queues.
   */
  @SingleIn(LoggedInScope::class)
  open class CountSmoother @Inject constructor(
    @Main mainScheduler: Scheduler,
    forwardedPaymentManager: ForwardedPaymentManager,
    storedPaymentsMonitor: StoredPaymentsMonitor,
    pendingCapturesMonitor: PendingCapturesMonitor,
    localPaymentsMonitor: LocalPaymentsMonitor,
  ) {
    /**
     * Persists across emissions and is shared by both count streams, so the two combiners mutate
     * the same set.
     */
    private val yetToBeForwardedStoredTransactionIds: MutableSet<String>

    /**
     * Counts every pending capture and local payment, plus forwarded IDs and stored IDs that are
     * still tracked.
     */
    @VisibleForTesting
    open val allPendingTransactionsCount: Observable<Int>
    /**
     * Same as above, but uses only the ripened capture and local counts.
     */
    @VisibleForTesting
    open val ripenedAllPendingTransactionsCount: Observable<Int>

    init {
      // startWith gives the processed-ID source an initial value, so combineLatest can emit before
      // any forwarded payment has been processed. Stored IDs are moved to the main scheduler
      // before they are combined.
      allPendingTransactionsCount =
        Observable.combineLatest<Collection<String>, Collection<String>, List<String>, Int, Int, Int>(
            forwardedPaymentManager.allForwardedPaymentIds(),
            forwardedPaymentManager.onProcessedForwardedPaymentIds().startWith(EMPTY_PROCESSED_FORWARDED_TRANSACTION_IDS),
            storedPaymentsMonitor.allDistinctStoredPaymentIds().observeOn(mainScheduler),
            pendingCapturesMonitor.pendingCapturesCount(),
            localPaymentsMonitor.localPaymentsCount()
        ) { forwardedTransactionIds, processedForwardedTransactionIds,
          storedTransactionIds, pendingCaptureTransactionsCount, localPaymentTransactionsCount ->
          smoothedCount(
              forwardedTransactionIds,
              processedForwardedTransactionIds,
              storedTransactionIds,
              pendingCaptureTransactionsCount,
              localPaymentTransactionsCount
          )
        }.distinctUntilChanged()

      // Differs from the stream above only in its capture and local sources; it still feeds the
      // same shared set.
      ripenedAllPendingTransactionsCount =
        Observable.combineLatest<Collection<String>, Collection<String>, List<String>, Int, Int, Int>(
            forwardedPaymentManager.allForwardedPaymentIds(),
            forwardedPaymentManager.onProcessedForwardedPaymentIds().startWith(EMPTY_PROCESSED_FORWARDED_TRANSACTION_IDS),
            storedPaymentsMonitor.allDistinctStoredPaymentIds().observeOn(mainScheduler),
            pendingCapturesMonitor.ripenedPendingCapturesCount(),
            localPaymentsMonitor.ripenedLocalPaymentsCount()
        ) { forwardedTransactionIds, processedForwardedTransactionIds,
          storedTransactionIds, pendingCaptureTransactionsCount, localPaymentTransactionsCount ->
          smoothedCount(
              forwardedTransactionIds,
              processedForwardedTransactionIds,
              storedTransactionIds,
              pendingCaptureTransactionsCount,
              localPaymentTransactionsCount
          )
        }.distinctUntilChanged()

      // Assigned after the streams are built; this works because the combiner lambdas touch the
      // set only once the streams are subscribed.
      yetToBeForwardedStoredTransactionIds = mutableSetOf()
    }

    /**
     * Trace: stored [a,b] with nothing forwarded gives {a,b}, count 2. Next, stored [b] with
     * forwarded [a] gives {b} plus 1 forwarded, still 2, so the count does not dip. Capture and
     * local counts are added to both totals.
     */
    private fun smoothedCount(
      forwardedTransactionIds: Collection<String>,
      processedForwardedTransactionIds: Collection<String>,
      storedTransactionIds: List<String>,
      pendingCaptureTransactionsCount: Int,
      localPaymentTransactionsCount: Int
    ): Int {
      // Grow the smoothed set - but try and remove payments that were already forwarded and
      // processed:

      yetToBeForwardedStoredTransactionIds.addAll(storedTransactionIds)
      // Runs after addAll, so an ID that appears in both stored and forwarded is counted once, as
      // forwarded.
      yetToBeForwardedStoredTransactionIds.removeAll(forwardedTransactionIds)
      // Note that if a payment were never forwarded but failed to process - it stays here forever:
      yetToBeForwardedStoredTransactionIds.removeAll(processedForwardedTransactionIds)

      // The forwarded IDs are added on top of the tracked stored IDs; the removals above keep any
      // one ID from being counted in both parts.
      val totalTrackedPaymentTasks = yetToBeForwardedStoredTransactionIds.size +
          forwardedTransactionIds.size +
          pendingCaptureTransactionsCount +
          localPaymentTransactionsCount

      // distinctUntilChanged upstream drops emissions where this total repeats.
      return totalTrackedPaymentTasks
    }
  }
}
