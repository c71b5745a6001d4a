/*
 * Keeps one selected transaction in step with changes from several sources: explicit add and
 * update calls, bill id changes posted on the bus, processed forwarded transactions from the
 * pending store, and tip changes reported by the tender status cache. The bus and pending-store
 * subscriptions and the tips listener are started when a Mortar scope is entered and end when it
 * exits. The selection is backed either by a full transaction with a bill history or only by a
 * summary, and most handlers branch on which one is present. The public updater methods confine
 * their work to the main thread before reading the selection.
 */
package com.squareup.activity

import com.squareup.badbus.BadBus
import com.squareup.billhistory.Bills
import com.squareup.billhistory.Bills.BillIdChanged
import com.squareup.billhistory.model.BillHistory
import com.squareup.billhistory.model.TenderHistory
import com.squareup.papersignature.TenderStatusCache
import com.squareup.payment.pending.PendingTransactionsStore
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.atLeastOneIdIsEqual
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.historical.transactionIds
import com.squareup.transactionhistory.mappings.historical.toBillHistories
import io.reactivex.ObservableTransformer
import javax.inject.Inject
import shadow.com.squareup.mortar.MortarScopes
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

/**
 * Applies updates to [SelectedTransaction] by implementing
 * [TransactionHistoryUpdater]. Also subscribes to bus events and listeners
 * that could affect the selected transaction, and applies tip data from
 * [TenderStatusCache] to it.
 */
class SelectedTransactionUpdater @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  private val bus: BadBus,
  private val selectedTransaction: SelectedTransaction,
  private val dualLoader: DualTransactionHistoryLoader,
  private val pendingTransactionsStore: PendingTransactionsStore,
  private val tenderStatusCache: TenderStatusCache,
  private val expiryCalculator: ExpiryCalculator
) : TransactionHistoryUpdater, TenderStatusCache.OnTenderTipsChangedListener, Scoped {

  /**
   * Both subscriptions are handed to the scope for disposal, so only the tips listener registered
   * here needs explicit removal in onExitScope.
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
   * Returns true iff the newly selected transaction is a different instance than
   * the previous one and has a different bill history instance.
   *
   * See [TransactionHistoryUpdater.addTransaction].
   */
  override fun addTransaction(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    // Read before set so the return value can be compared against the previous selection.
    val originalTransaction = selectedTransaction.backingTransaction
    // Tips already held in the cache are overlaid on the incoming transaction, so a newly selected
    // transaction shows tips changed before it was loaded.
    val updatedTransaction = transaction.withCachedTips(tenderStatusCache)
    selectedTransaction.set(updatedTransaction)

    // Both checks compare references, not equality. When nothing was selected before, the left
    // side is compared against null, so the result is true whenever the instances differ.
    return updatedTransaction !== originalTransaction &&
      updatedTransaction.billHistory as BillHistory !== originalTransaction?.let { it.billHistory as BillHistory }
  }

  /**
   * See [TransactionHistoryUpdater.updateTransaction].
   */
  override fun updateTransaction(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    return when {
      // With no selection nothing is stored and false is returned; otherwise the result is
      // whatever update reports.
      !selectedTransaction.isSet -> false
      else -> selectedTransaction.update(
        transaction.withCachedTips(tenderStatusCache)
      )
    }
  }

  /**
   * See [TransactionHistoryUpdater.updateTransactions].
   */
  override fun updateTransactions(transactions: List<HistoricalTransaction>): Boolean {
    mainThread.confine()
    return when {
      // An empty list or a missing selection returns false before any tips are applied.
      transactions.isEmpty() -> false
      !selectedTransaction.isSet -> false
      else -> {
        // Cached tips are applied to every transaction in the list, then the first one with the
        // selection's identity is used. If none matches, the selection is left untouched and false
        // is returned.
        val updatedTransaction = transactions
          .transactionsWithCachedTips(tenderStatusCache)
          .find { selectedTransaction.sameIdentityAs(it) }
          ?: return false

        selectedTransaction.update(updatedTransaction)
      }
    }
  }

  /**
   * See [TransactionHistoryUpdater.updateRelatedTransactions].
   */
  override fun updateRelatedTransactions(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    if (!selectedTransaction.isSet) return false

    // Only a selection backed by a bill history can have related bills; a summary-only selection
    // returns false.
    val billHistory = selectedTransaction.backingTransactionAsBillHistory

    return if (billHistory != null) {
      val relatedBillHistory = transaction.billHistory as BillHistory
      if (billHistory.isRelatedTo(relatedBillHistory)) {
        // Only the related-bills list is replaced. The selected bill's id and tenders are kept,
        // and the related bills come from the incoming transaction.
        val updatedBillHistory = BillHistory.Builder(billHistory)
          .setRelatedBills(relatedBillHistory.allRelatedBills)
          .build()
        val updatedTransaction = HistoricalTransaction(updatedBillHistory)
        selectedTransaction.update(updatedTransaction)
      } else {
        false
      }
    } else {
      false
    }
  }

  private fun subscribeToTransactionIdUpdates(scope: MortarScope) {
    // Each BillIdChanged event is delivered until the scope exits.
    val disposable = bus.events(Bills.BillIdChanged::class.java).subscribe { onTransactionIdUpdated(it) }
    MortarScopes.disposeOnExit(scope, disposable)
  }

  /**
   * If the selected transaction still has the [BillIdChanged.oldBillId],
   * updates its ids to [BillIdChanged.newBillId].
   */
  private fun onTransactionIdUpdated(idChange: BillIdChanged) {
    if (!selectedTransaction.isSet) {
      return
    }

    val backingTransaction = selectedTransaction.backingTransactionAsBillHistory
    if (backingTransaction != null) {
      // Nothing changes unless the selection still carries the old id, so an event for another
      // bill is ignored.
      if (TransactionHistories.sameIdentityAs(backingTransaction.id, idChange.oldBillId)) {
        val updatedTransaction = BillHistory.Builder(backingTransaction)
          .setId(idChange.newBillId)
          .build()

        // The selection is replaced with set, not update, and the result carries the new id.
        selectedTransaction.set(HistoricalTransaction(updatedTransaction))
      }
    } else {
      // When there is no bill history the summary must be present; if neither exists,
      // requireNotNull throws IllegalArgumentException.
      val summary = requireNotNull(selectedTransaction.backingSummary)
      if (TransactionHistories.sameIdentityAs(summary, idChange.oldBillId)) {
        val newIdChange = idChange.newBillId
        // Missing client, server or tender ids become empty strings in the copied summary.
        val copySummary = summary.copy(
          clientId = newIdChange.id.client_id.orEmpty(),
          serverId = newIdChange.id.server_id.orEmpty(),
          tenderId = newIdChange.tenderId.orEmpty()
        )

        selectedTransaction.set(copySummary)
      }
    }
  }

  private fun subscribeToForwardedTransactionUpdates(scope: MortarScope) {
    // Processed forwarded bills are filtered to those the loader has recorded, then matched
    // against the selection.
    val disposable = pendingTransactionsStore.onProcessedForwardedTransactionsAsBillHistory()
        .compose(removeTransactionsNotRecordedInStoredState())
        .subscribe { applyForwardedTransactionUpdatesToSelectedTransaction(it) }
    MortarScopes.disposeOnExit(scope, disposable)
  }

  /**
   * Each emitted list keeps only bills whose ids the dual loader has recorded, and a list left
   * empty is dropped. For example, a list of three with one recorded emits a list of one, and a
   * list with none recorded emits nothing.
   */
  private fun removeTransactionsNotRecordedInStoredState() = ObservableTransformer<List<BillHistory>, List<BillHistory>> { observable ->
    observable
        .map { transactions ->
          transactions.filter { transaction ->
            hasRecordedSummaryInStoredState(dualLoader, TransactionHistories.getTransactionIds(transaction))
          }
        }
        .filter { it.isNotEmpty() }
  }

  private fun applyForwardedTransactionUpdatesToSelectedTransaction(forwardedTransactions: List<BillHistory>) {
    if (forwardedTransactions.isEmpty() || !selectedTransaction.isSet) {
      return
    }

    val selectedBillHistory = selectedTransaction.backingTransactionAsBillHistory
    // Only the first forwarded bill with the selection's identity is applied, through update.
    forwardedTransactions.firstOrNull { TransactionHistories.sameIdentityAs(it, selectedBillHistory) }
        ?.let { selectedTransaction.update(HistoricalTransaction(it)) }
  }

  /**
   * Called any time a paper signature tender's tip has been changed.
   * Updates the selected transaction, if any, with the new tips.
   */
  override fun onTenderTipsChanged(updatedTenders: Collection<TenderHistory>) {
    if (updatedTenders.isEmpty() || !selectedTransaction.isSet) {
      return
    }

    // Tenders unrelated to the selection are dropped here. The branch below then chooses the full
    // transaction when one exists and falls back to the summary.
    val associatedTenders = tendersAssociatedWithSelectedTransaction(updatedTenders)
    if (selectedTransaction.backingTransaction != null) {
      applyTipsToBackingTransaction(associatedTenders)
    } else {
      applyTipsToBackingSummary(associatedTenders)
    }
  }

  private fun tendersAssociatedWithSelectedTransaction(
    tenders: Collection<TenderHistory>
  ): List<TenderHistory> {
    if (!selectedTransaction.isSet) {
      return emptyList()
    }

    // Tenders with a bill id are matched against the summary's ids; tenders
    // without one are matched by tender id against the backing transaction.
    val associatedTenders = mutableListOf<TenderHistory>()

    // The summary is required even when a backing transaction exists; requireNotNull throws if it
    // is absent.
    val targetTransactionIds = requireNotNull(selectedTransaction.backingSummary).transactionIds
    // Tenders that carry a bill id are kept when at least one of its ids equals one of the
    // summary's ids.
    associatedTenders += findBillsApiTendersAssociatedWith(tenders, targetTransactionIds)

    selectedTransaction.backingTransaction?.let { targetTransaction ->
      val paymentsApiTenders = findPaymentsApiTendersAssociatedWith(tenders, listOf(targetTransaction))
      associatedTenders += paymentsApiTenders.values
    }

    return associatedTenders
  }

  private fun findBillsApiTendersAssociatedWith(
    tenders: Collection<TenderHistory>,
    targetTransactionIds: TransactionIds
  ) = tenders.filter { tender ->
    tender.billId?.let { TransactionHistories.toTransactionIds(it) }.atLeastOneIdIsEqual(targetTransactionIds)
  }

  /**
   * Returns the [TenderHistory] instances that are associated with the specified [targetTransactions],
   * keyed by their id.
   */
  private fun findPaymentsApiTendersAssociatedWith(
    tenders: Collection<TenderHistory>,
    targetTransactions: List<HistoricalTransaction>
  ): Map<String, TenderHistory> {
    // Tenders without a bill id fall under the null key, which is the only group used below.
    val tendersByBillId = tenders.groupBy { tender ->
      tender.billId?.let { TransactionHistories.toTransactionIds(it) }
    }

    // Only look for Payments API tenders, which have no bill ID.
    val paymentsApiTenders = tendersByBillId[null] ?: return emptyMap()

    // Grouping by id, not associating, keeps duplicates visible so the check below can detect
    // them.
    val tendersById = paymentsApiTenders.groupBy { it.id }

    // Every tender of the target transactions is looked up by id among the id-less cached tenders.
    // A miss is skipped, more than one hit throws IllegalStateException through error, and one hit
    // becomes an id-to-tender entry.
    return targetTransactions
        .toBillHistories()
        .flatMap { billHistory -> billHistory.tenders }
        .mapNotNull { tender ->
          tendersById[tender.id]?.let { list ->
            if (list.size != 1) {
              error(
                  "TenderHistory.id should always be unique, " +
                      "but ${list.size} instances share the following id: ${tender.id} ")
            }
            val existingTender = list.first()

            return@mapNotNull existingTender.id to existingTender
          }

          return@mapNotNull null
        }
        .toMap()
  }

  private fun applyTipsToBackingTransaction(associatedTenders: List<TenderHistory>) {
    selectedTransaction.backingTransactionAsBillHistory?.let { billHistory ->
      val updatedBillHistory =
          associatedTenders.fold(billHistory) { updatedBill, updatedTip ->
            val currentTender = billHistory.getTender(updatedTip.id)
            val patchedTender = currentTender.applyTipFrom(updatedTip)
            updatedBill.replaceTender(patchedTender)
          }
      selectedTransaction.set(HistoricalTransaction(updatedBillHistory))
    }
  }

  private fun applyTipsToBackingSummary(associatedTenders: List<TenderHistory>) {
    selectedTransaction.backingSummary?.let { transactionSummary ->
      val updatedTip = BillHistory.sumTips(associatedTenders)
      val newAmountWithTip = transactionSummary.amount.withTip(updatedTip)
      val paymentState = Bills.calculatePaymentState(associatedTenders)
      val updatedSummary = transactionSummary.copy(
          amount = newAmountWithTip,
          isAwaitingTip = paymentState.isAwaitingTip(),
          hasExpiringTip = associatedTenders.hasExpiringTip(expiryCalculator)
      )
      selectedTransaction.set(updatedSummary)
    }
  }
}
