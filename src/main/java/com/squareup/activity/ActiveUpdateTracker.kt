package com.squareup.activity

import com.squareup.transactionhistory.TransactionAndTenderIds
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.historical.transactionIds
import javax.inject.Inject

/**
 * Tracks in-memory updates to activity rows:
 *
 *  * Newly added, updated or forwarded transaction summaries
 *  * Transactions related to a tracked transaction
 *  * Transaction ids replaced by new ids
 */
class ActiveUpdateTracker @Inject constructor() {

  private val addedTransactions = mutableMapOf<TransactionIds, HistoricalTransactionSummary>()
  private val updatedTransactions = mutableMapOf<TransactionIds, HistoricalTransactionSummary>()
  private val forwardedTransactions = mutableMapOf<TransactionIds, HistoricalTransactionSummary>()
  private val updatedTransactionIds = mutableMapOf<TransactionIds, TransactionIds>()
  private val relatedTransactionServerIds = mutableSetOf<String>()

  internal fun trackAdded(summary: HistoricalTransactionSummary) {
    addedTransactions[summary.transactionIds] = summary
  }

  internal fun trackUpdated(summary: HistoricalTransactionSummary) {
    updatedTransactions[summary.transactionIds] = summary
    // Keeps a tracked added entry in step with later changes; ids never added are not inserted
    // here.
    replaceAddedVersion(summary.transactionIds, summary)
  }

  internal fun trackUpdated(summaries: List<HistoricalTransactionSummary>) =
    summaries.forEach { trackUpdated(it) }

  internal fun trackForwarded(summaries: List<HistoricalTransactionSummary>) =
    summaries.forEach {
      val transactionIds = it.transactionIds
      this.forwardedTransactions[transactionIds] = it
      replaceAddedVersion(transactionIds, it)
    }

  internal fun trackRelated(transaction: HistoricalTransaction) {
    val serviceHistory = TransactionHistories.asBillHistory(transaction)

    // Bills without a server id are skipped; the set drops duplicates.
    serviceHistory.sourceBillId.server_id?.let { relatedTransactionServerIds.add(it) }
    val relatedIds = serviceHistory.allRelatedBills.mapNotNull { it.billId.server_id }
    this.relatedTransactionServerIds.addAll(relatedIds)
  }

  internal fun trackIds(
    oldIds: TransactionAndTenderIds,
    newIds: TransactionAndTenderIds
  ) {
    // Only transaction ids are kept; tender ids are ignored, and a later call for the same old ids
    // overwrites the earlier mapping.
    updatedTransactionIds[oldIds.transactionIds] = newIds.transactionIds
  }

  internal fun clearAll() {
    addedTransactions.clear()
    updatedTransactions.clear()
    forwardedTransactions.clear()
    updatedTransactionIds.clear()
    relatedTransactionServerIds.clear()
  }

  /**
   * Applies the currently tracked updates to a list of historical transactions.
   *
   * Added transactions that are not represented in the input are appended at the end.
   */
  internal fun applyActiveUpdates(input: List<HistoricalTransactionSummary>): List<HistoricalTransactionSummary> {
    // Returns the same list instance when nothing is tracked.
    if (noActiveUpdates()) return input

    // Copy the added transactions to a map that can be mutated as the
    // results are processed; whatever remains was not in the input.
    val allUnprocessedAddedTransactions =
      LinkedHashMap(this.addedTransactions)

    return input.asSequence()
      .map { allUnprocessedAddedTransactions.remove(it.transactionIds); it } // Mark as seen
      .map { asUpdated(it) } // Apply updated metadata
      .map { asForwarded(it) } // Override forwarding metadata
      .map { updateRelatedStatus(it) } // Tag results as related
      .map { updateIds(it) } // Replace tracked old ids with new ids
      .map { updateRelatedStatus(it) } // Apply related status again after id updates
      .toMutableList()
      .also {
        // Appended entries keep trackAdded insertion order and skip the related and id-replacement
        // passes.
        it.addAll(allUnprocessedAddedTransactions.values)
      }
  }

  private fun noActiveUpdates(): Boolean {
    return addedTransactions.isEmpty()
      && updatedTransactions.isEmpty()
      && forwardedTransactions.isEmpty()
      && updatedTransactionIds.isEmpty()
      && relatedTransactionServerIds.isEmpty()
  }

  private fun asUpdated(summaryIn: HistoricalTransactionSummary): HistoricalTransactionSummary {
    return updatedTransactions[summaryIn.transactionIds]
      ?.let { updated ->
        updated
      }
      ?: summaryIn
  }

  private fun asForwarded(summaryIn: HistoricalTransactionSummary): HistoricalTransactionSummary {
    return forwardedTransactions[summaryIn.transactionIds]
      ?.let { forwarded ->
        forwarded
      }
      ?: summaryIn
  }

  private fun updateRelatedStatus(summaryIn: HistoricalTransactionSummary): HistoricalTransactionSummary {
    return if (relatedTransactionServerIds.contains(summaryIn.serverId)) {
      summaryIn.copy(isRelated = true)
    } else {
      summaryIn
    }
  }

  private fun updateIds(summaryIn: HistoricalTransactionSummary): HistoricalTransactionSummary {
    val replacement = updatedTransactionIds[summaryIn.transactionIds]
    return if (replacement != null) {
      // Only the client and server ids are replaced; every other field is copied as is.
      summaryIn.copy(clientId = replacement.clientId, serverId = replacement.serverId)
    } else {
      summaryIn
    }
  }

  private fun replaceAddedVersion(
    existingTransactionId: TransactionIds,
    updatedTransaction: HistoricalTransactionSummary
  ) {
    if (addedTransactions[existingTransactionId] != null) {
      addedTransactions[existingTransactionId] = updatedTransaction
    }
  }
}
