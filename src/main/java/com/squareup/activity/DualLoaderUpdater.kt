/*
 * Receives transaction changes from four sources (direct calls, bill id events on the bus,
 * forwarded summaries from the pending-transactions store, and tip changes from the tender status
 * cache). It converts each change into summaries, records them in the active update tracker, then
 * passes them to the dual loader. Summaries read back through cumulativeSummaries have the tracked
 * updates applied on top of what the loader emits. Scope entry sets up the bus and store
 * subscriptions, which are disposed when the scope exits, and registers a tip listener, which is
 * removed explicitly. The public mutators must be called on the main thread.
 */
package com.squareup.activity

import com.squareup.badbus.BadBus
import com.squareup.billhistory.Bills
import com.squareup.billhistory.Bills.BillIdChanged
import com.squareup.billhistory.model.TenderHistory
import com.squareup.dagger.SingleIn
import com.squareup.papersignature.TenderStatusCache
import com.squareup.papersignature.TenderStatusCache.OnTenderTipsChangedListener
import com.squareup.payment.pending.PendingTransactionsStore
import com.squareup.quantity.PerUnitFormatter
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.mappings.historical.fromPendingToHistoricalTransactionSummaries
import com.squareup.transactionhistory.pending.PendingTransactionSummary
import com.squareup.transactionhistory.pending.transactionIds
import com.squareup.ui.activity.ActivityAppletScope
import com.squareup.util.Res

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

import javax.inject.Inject

import shadow.com.squareup.mortar.MortarScopes
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

/**
 * An updater that forwards messages to the active updates tracker and to the
 * dual loader.
 */
@SingleIn(ActivityAppletScope::class)
internal class DualLoaderUpdater @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  private val bus: BadBus,
  private val res: Res,
  private val perUnitFormatter: PerUnitFormatter,
  internal val dualLoader: DualTransactionHistoryLoader,
  private val pendingTransactionsStore: PendingTransactionsStore,
  private val updateTracker: ActiveUpdateTracker,
  private val tenderStatusCache: TenderStatusCache,
  private val expiryCalculator: ExpiryCalculator
) : TransactionHistoryUpdater, OnTenderTipsChangedListener, Scoped {

  /**
   * Both subscriptions are tied to the scope and end on exit, but the tip listener is not, so
   * onExitScope must remove it.
   */
  override fun onEnterScope(scope: MortarScope) {
    subscribeToTransactionIdUpdates(scope)
    subscribeToForwardedTransactionUpdates(scope)
    tenderStatusCache.addOnTenderTipsChangedListener(this)
  }

  override fun onExitScope() {
    tenderStatusCache.removeOnTenderTipsChangedListener(this)
  }

  /**
   * Each list the loader emits passes through the tracker, so changes recorded by the track calls
   * in this class are applied again to every later emission.
   */
  fun cumulativeSummaries(): Observable<List<HistoricalTransactionSummary>> {
    return dualLoader.cumulativeSummaries().map {
      updateTracker.applyActiveUpdates(it)
    }
  }

  override fun addTransaction(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    // Tips held in the tender status cache are merged in before conversion, so the summary shows
    // tips changed locally. The summary is tracked before the loader call, so it stays tracked
    // even when add returns false.
    val summary = transaction.withCachedTips(tenderStatusCache).toHistoricalTransactionSummary(
        res, perUnitFormatter, expiryCalculator
    )
    updateTracker.trackAdded(summary)
    return dualLoader.add(summary)
  }

  override fun updateTransaction(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    // The conversion is the same as in addTransaction, but the result is recorded as an update
    // rather than an addition.
    val summary = transaction.withCachedTips(tenderStatusCache).toHistoricalTransactionSummary(
        res, perUnitFormatter, expiryCalculator
    )
    updateTracker.trackUpdated(summary)
    return dualLoader.update(summary)
  }

  /**
   * Performs a batch update on [transactions].
   *
   * Returns false if [transactions] is empty.
   */
  override fun updateTransactions(transactions: List<HistoricalTransaction>): Boolean {
    mainThread.confine()
    // An empty batch returns before the tracker or the loader is touched.
    if (transactions.isEmpty()) {
      return false
    }
    val summaries = transactions
        .transactionsWithCachedTips(tenderStatusCache)
        .toHistoricalTransactionSummaries(res, perUnitFormatter, expiryCalculator)
    updateTracker.trackUpdated(summaries)
    return dualLoader.update(summaries)
  }

  override fun updateRelatedTransactions(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    // The raw transaction is passed on as it is, with no tip merging or summary conversion.
    updateTracker.trackRelated(transaction)
    return dualLoader.updateRelated(transaction)
  }

  fun clearActiveUpdates() {
    mainThread.confine()
    updateTracker.clearAll()
  }

  private fun subscribeToTransactionIdUpdates(scope: MortarScope) {
    val disposable = bus.events(BillIdChanged::class.java)
        .subscribe(::onTransactionIdsUpdated)
    MortarScopes.disposeOnExit(scope, disposable)
  }

  /**
   * The tracker and the loader both receive the same old and new id pair.
   */
  private fun onTransactionIdsUpdated(event: BillIdChanged) {
    val oldId = event.oldBillId.toTransactionAndTenderIds()
    val newId = event.newBillId.toTransactionAndTenderIds()
    updateTracker.trackIds(oldId, newId)
    dualLoader.updateSummaryIdsIfPresent(oldId, newId)
  }

  private fun subscribeToForwardedTransactionUpdates(scope: MortarScope) {
    val disposable = pendingTransactionsStore.onProcessedForwardedTransactionSummaries()
        .compose(removeSummariesNotRecordedInStoredState())
        .subscribe(::applyForwardedTransactionUpdatesToDualLoaderSummaries)
    MortarScopes.disposeOnExit(scope, disposable)
  }

  private fun removeSummariesNotRecordedInStoredState():
      ObservableTransformer<List<PendingTransactionSummary>, List<PendingTransactionSummary>> {
    // Drops each forwarded summary that the loader has no stored-state record for, then drops
    // lists that end up empty, so the subscriber never gets an empty batch.
    return ObservableTransformer { observable: Observable<List<PendingTransactionSummary>> ->
      observable.map { pendingTransactionSummaries ->
        pendingTransactionSummaries.filter {
          dualLoader.hasRecordedSummaryInStoredState(it.transactionIds)
        }
      }
          .filter { it.isNotEmpty() }
    }
  }

  private fun applyForwardedTransactionUpdatesToDualLoaderSummaries(
    forwardedTransactions: List<PendingTransactionSummary>
  ) {
    // Forwarded pending summaries are converted to historical summaries and recorded under their
    // own tracker category before the loader updates them.
    val forwardedTransactionSummaries = forwardedTransactions.fromPendingToHistoricalTransactionSummaries()
    updateTracker.trackForwarded(forwardedTransactionSummaries)
    dualLoader.update(forwardedTransactionSummaries)
  }

  override fun onTenderTipsChanged(updatedTenders: Collection<TenderHistory>) {
    // An empty collection returns early, so neither the tracker nor the loader is called.
    if (updatedTenders.isEmpty()) return
    val summaries = updatedTenders.toSummariesWithUpdatedTips()
    updateTracker.trackUpdated(summaries)
    dualLoader.update(summaries)
  }

  /**
   * The result holds only the summaries built by toSummariesWithUpdatedBillsApiTips, copied into a
   * new mutable list.
   */
  private fun Collection<TenderHistory>.toSummariesWithUpdatedTips(): List<HistoricalTransactionSummary> {
    val updatedSummaries = mutableListOf<HistoricalTransactionSummary>()

    updatedSummaries.addAll(toSummariesWithUpdatedBillsApiTips())

    return updatedSummaries
  }

  private fun Collection<TenderHistory>.toSummariesWithUpdatedBillsApiTips(): List<HistoricalTransactionSummary> {
    // Linked maps keep first-seen order, so the output lists transactions in the order their first
    // tender arrives.
    val updatedSummaries = linkedMapOf<TransactionIds, HistoricalTransactionSummary>()
    val tendersByTransactionId = linkedMapOf<TransactionIds, MutableList<TenderHistory>>()

    // Tenders with no bill id, or whose bill id gives no transaction ids, are skipped.
    filter { tenderHistory -> tenderHistory.billId?.toTransactionIds() != null }
        .forEach { tenderHistory ->
          val transactionIds = tenderHistory.billId!!.toTransactionIds()

          // The map is checked before the loader so that several tenders of one bill apply their
          // tips in turn to the same summary. Without this, each tender would start again from the
          // loader's copy. For example, with two tenders on bill A, the second copy builds on the
          // first copy's amount.
          val summary = updatedSummaries[transactionIds] ?: dualLoader.getSummary(transactionIds)
          // If the loader holds no summary for these ids, the tender is ignored and is not grouped
          // either.
          summary?.let {
            updatedSummaries[transactionIds] = it.copy(
                amount = it.amount.withTip(tenderHistory.tip())
            )

            val tendersForBill = tendersByTransactionId.getOrElse(transactionIds) { mutableListOf() }
                .also { it.add(tenderHistory) }
            tendersByTransactionId[transactionIds] = tendersForBill
          }
        }

    // Once every tender is grouped, awaitingTip and hasExpiringTip are computed from the whole
    // group for each bill. Writing to keys that already exist does not change the map's structure
    // while it is being iterated.
    updatedSummaries.forEach { (transactionId, updatedSummary) ->
      tendersByTransactionId[transactionId]?.let { updatedTenders ->
        updatedSummaries[transactionId] = updatedSummary.copy(
            awaitingTip = Bills.calculatePaymentState(updatedTenders).isAwaitingTip(),
            hasExpiringTip = updatedTenders.hasExpiringTip(expiryCalculator))
      }
    }

    // The values come back in insertion order.
    return updatedSummaries.values.toList()
  }
}
