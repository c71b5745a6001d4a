package com.squareup.transactionhistory.historical

import com.squareup.transactionhistory.TenderType
import com.squareup.transactionhistory.TransactionAndTenderIds
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.atLeastOneIdIsEqual
import com.squareup.transactionhistory.pending.StoreAndForwardState

val HistoricalTransactionSummary.transactionIds: TransactionIds
  get() = TransactionIds.newTransactionIds(clientId, serverId)

val HistoricalTransactionSummary.transactionAndTenderIds: TransactionAndTenderIds
  get() = TransactionAndTenderIds.newTransactionAndTenderIds(clientId, serverId, tenderId)

/**
 * A non-null store-and-forward state is what marks a summary as pending; any state value counts.
 */
val HistoricalTransactionSummary.isPending: Boolean get() = storeAndForwardState != null

/**
 * Always the exact complement of isPending.
 */
@Suppress("SENSELESS_COMPARISON")
val HistoricalTransactionSummary.isProcessed: Boolean get() = storeAndForwardState == null

/**
 * Null on either side gives false, even when both are null; otherwise sharing any one id is enough
 * to match.
 */
@JvmName("sameIdentities")
fun HistoricalTransactionSummary?.sameIdentityAs(
  other: HistoricalTransactionSummary?
): Boolean =
  this != null && other != null && this.transactionIds.atLeastOneIdIsEqual(other.transactionIds)

val HistoricalTransactionSummary.isStoredOrForwarded: Boolean get() {
  return storeAndForwardState == StoreAndForwardState.STORED ||
      storeAndForwardState == StoreAndForwardState.FORWARDED
}

/**
 * An empty tenderInfo makes a summary neither single- nor split-tender.
 */
val HistoricalTransactionSummary.isSingleTender get() = tenderInfo.size == 1

val HistoricalTransactionSummary.isSplitTender get() = tenderInfo.size > 1

val HistoricalTransactionSummary.hasCardTender: Boolean get() {
  return tenderInfo.any { it.tenderType == TenderType.CARD }
}

val HistoricalTransactionSummary.hasCashTender: Boolean get() {
  return tenderInfo.any { it.tenderType == TenderType.CASH }
}
