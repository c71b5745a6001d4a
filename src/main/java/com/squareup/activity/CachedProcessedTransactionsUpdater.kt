/*
 * Keeps a cache of historical transactions in step with the tip amounts held by a tender status
 * cache. The add and update methods run each incoming transaction through withCachedTips before
 * storing it, so cached copies carry the tips known locally. The listener callback works the other
 * way, pushing newly changed tender tips into transactions that are already cached. Listening
 * starts in onEnterScope and stops in onExitScope. The four updater methods call
 * mainThread.confine() before they touch the cache.
 */
package com.squareup.activity

import com.squareup.billhistory.model.BillHistory
import com.squareup.billhistory.model.TenderHistory
import com.squareup.papersignature.TenderStatusCache
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionsCache
import com.squareup.transactionhistory.mappings.historical.toBillHistories
import javax.inject.Inject
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

/**
 * Keeps the [HistoricalTransactionsCache] up to date, applying the tips held in
 * [TenderStatusCache] to the transactions it stores.
 */
internal class CachedProcessedTransactionsUpdater @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  private val historicalTransactionsCache: HistoricalTransactionsCache,
  private val tenderStatusCache: TenderStatusCache
) :
  TransactionHistoryUpdater, TenderStatusCache.OnTenderTipsChangedListener, Scoped {

  override fun onEnterScope(scope: MortarScope) {
    tenderStatusCache.addOnTenderTipsChangedListener(this)
  }

  override fun onExitScope() {
    tenderStatusCache.removeOnTenderTipsChangedListener(this)
  }

  /**
   * Stores the transaction, with cached tips applied, only when its ids are absent and then
   * returns true; for a duplicate it leaves the existing entry unchanged and returns false.
   */
  override fun addTransaction(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    val ids = transaction.transactionIds
    return if (!historicalTransactionsCache.contains(ids)) {
      val transactionToCache = transaction.withCachedTips(tenderStatusCache)
      historicalTransactionsCache.set(ids, transactionToCache)
      true
    } else {
      false
    }
  }

  override fun updateTransaction(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    val transactionToCache = transaction.withCachedTips(tenderStatusCache)

    val ids = transaction.transactionIds
    // A transaction that is not already cached is never inserted here; the method returns false
    // without storing anything.
    val cachedTransaction = historicalTransactionsCache[ids] ?: return false
    historicalTransactionsCache[ids] = transactionToCache
    // The result compares the old cached bill with the new one after tips are applied, so it is
    // true only when the stored bill history actually changed.
    return cachedTransaction.billHistory as BillHistory != transactionToCache.billHistory as BillHistory
  }

  override fun updateTransactions(transactions: List<HistoricalTransaction>): Boolean {
    mainThread.confine()
    // An empty list returns false and leaves the cache untouched.
    if (transactions.isEmpty()) return false
    // Transactions that are not already cached are dropped rather than inserted.
    val transactionsToUpdate = transactions.filter { transaction ->
      historicalTransactionsCache.contains(transaction.transactionIds)
    }
    var changed = false
    for (transaction in transactionsToUpdate.transactionsWithCachedTips(tenderStatusCache)) {
      val ids = transaction.transactionIds
      // The filter above kept only ids that the cache contains, so this lookup is expected to
      // succeed.
      val cachedTransaction = requireNotNull(historicalTransactionsCache[ids])
      historicalTransactionsCache[ids] = transaction
      // Once a change is found, the comparison is skipped, but every remaining transaction is
      // still written to the cache.
      if (changed) continue
      if (cachedTransaction.billHistory as BillHistory != transaction.billHistory as BillHistory) {
        changed = true
      }
    }
    return changed
  }

  /**
   * Finds every cached bill that isRelatedTo the given bill and overwrites its related bills with
   * the given bill's allRelatedBills. The given transaction itself is not stored. The method
   * returns true if at least one cached bill was rewritten.
   */
  override fun updateRelatedTransactions(transaction: HistoricalTransaction): Boolean {
    mainThread.confine()
    val relatedBills = transaction.billHistory as BillHistory
    val relatedTransactions = historicalTransactionsCache.all.toBillHistories()
      .filter { it.isRelatedTo(relatedBills) }
    for (relatedTransaction in relatedTransactions) {
      val relatedTransactionIds = relatedTransaction.transactionIds
      val updatedRelatedTransaction = BillHistory.Builder(relatedTransaction)
        .setRelatedBills(relatedBills.allRelatedBills)
        .build()
      // The rewritten bill is stored as built, without passing through withCachedTips.
      historicalTransactionsCache[relatedTransactionIds] = HistoricalTransaction(updatedRelatedTransaction)
    }
    return relatedTransactions.isNotEmpty()
  }

  override fun onTenderTipsChanged(updatedTenders: Collection<TenderHistory>) {
    // There are two passes. The first matches tenders that have a bill id to cached bills by
    // transaction ids. The second matches tenders with no bill id to cached tenders by tender id.
    if (updatedTenders.isEmpty()) return
    applyBillsApiTipsToCachedTransactions(updatedTenders)
    applyPaymentsApiTipsToCachedTransactions(updatedTenders)
  }

  private fun applyBillsApiTipsToCachedTransactions(updatedTenders: Collection<TenderHistory>) {
    // Needs to be LinkedHashMap to preserve order
    val tendersByIds = LinkedHashMap<TransactionIds?, MutableList<TenderHistory>>()
    for (tender in updatedTenders) {
      // Tenders without a bill id are grouped under the null key and skipped in the loop below;
      // the payments pass handles them.
      val ids = tender.billId?.let { toTransactionIds(it) }
      tendersByIds.getOrPut(ids) { mutableListOf() }
        .add(tender)
    }

    for ((ids, tenders) in tendersByIds) {
      if (ids == null) continue

      // Updates for bills that are not cached are ignored.
      val historicalTransaction =
        historicalTransactionsCache.get(ids) ?: continue
      val originalBill: BillHistory = historicalTransaction.billHistory as BillHistory

      var billWithCachedTips: BillHistory = originalBill
      // Each tender is applied to the bill as already changed by earlier tenders, so several tip
      // updates on one bill accumulate. If two updates share a tender id, the later one wins.
      tenders.forEach { tenderFromCache ->
        val tenderWithCachedTip: TenderHistory = billWithCachedTips.getTender(tenderFromCache.id)
          .applyTipFrom(tenderFromCache)
        billWithCachedTips = billWithCachedTips.replaceTender(tenderWithCachedTip)
      }
      historicalTransactionsCache.set(ids, HistoricalTransaction(billWithCachedTips))
    }
  }

  private fun applyPaymentsApiTipsToCachedTransactions(updatedTenders: Collection<TenderHistory>) {
    // One snapshot is used both to find matching tenders and to rewrite the bills, so both steps
    // see the same set.
    val cachedTransactions = historicalTransactionsCache.all
    val paymentApiTendersWithUpdatedTip: Map<String, TenderHistory> =
      findPaymentsApiTendersAssociatedWith(updatedTenders, cachedTransactions)
    if (paymentApiTendersWithUpdatedTip.isEmpty()) return

    // Every cached bill is written back under its own transactionIds, including bills that had no
    // matching tender.
    cachedTransactions.toBillHistories().forEach { originalBill ->
      var billWithCachedTips: BillHistory = originalBill
      originalBill.tenders.forEach { originalTender ->
        paymentApiTendersWithUpdatedTip[originalTender.id]?.let { updatedTender ->
          val tenderWithCachedTip: TenderHistory = billWithCachedTips.getTender(updatedTender.id)
            .applyTipFrom(updatedTender)
          billWithCachedTips = billWithCachedTips.replaceTender(tenderWithCachedTip)
        }
      }
      historicalTransactionsCache.set(
        billWithCachedTips.transactionIds,
        HistoricalTransaction(billWithCachedTips)
      )
    }
  }

  /**
   * Returns the updated tenders that have no bill id and whose id matches a tender of one of the
   * [targetTransactions], keyed by tender id.
   */
  private fun findPaymentsApiTendersAssociatedWith(
    updatedTenders: Collection<TenderHistory>,
    targetTransactions: List<HistoricalTransaction>
  ): Map<String, TenderHistory> {
    // Grouping by ids only separates tenders with no bill id, which fall under the null key; the
    // other groups are not used.
    val tendersByIds = updatedTenders.groupBy { tender ->
      tender.billId?.let { toTransactionIds(it) }
    }
    val paymentsApiTenders = tendersByIds[null]
    if (paymentsApiTenders != null) {
      val updatedTendersByPaymentsApiTenderId =
        paymentsApiTenders.groupBy { it.id }
      val paymentsApiTendersToUpdate = mutableMapOf<String, TenderHistory>()
      // An updated tender whose id matches no tender in the target bills is left out of the
      // result.
      targetTransactions.toBillHistories()
        .forEach { bill ->
          bill.tenders.forEach { tender ->
            val tendersWithUpdatedTips = updatedTendersByPaymentsApiTenderId[tender.id]
            if (tendersWithUpdatedTips != null && tendersWithUpdatedTips.isNotEmpty()) {
              // Two updated tenders that share an id matching a cached tender fail this check with
              // IllegalStateException. For example, two updates both with id t1 give a size of 2.
              check(tendersWithUpdatedTips.size == 1) {
                "TenderHistory.id should always be unique, but ${tendersWithUpdatedTips.size} instances" +
                    " share the following id: ${tender.id} "
              }
              val updateToAdd = tendersWithUpdatedTips.first()
              paymentsApiTendersToUpdate[updateToAdd.id] = updateToAdd
            }
          }
        }
      return paymentsApiTendersToUpdate
    }
    return emptyMap()
  }
}
