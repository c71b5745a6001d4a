/*
 * Builds immutable summaries of either a pending store-and-forward sale or a processed
 * transaction, and adds extension properties that classify and compare them. The constructor is
 * private, so every instance comes from one of the two factories. Each factory turns every
 * nullable argument into an empty string, empty list or false before building. Pending versus
 * processed is decided only by storeAndForwardState: the pending factory always fills it in and
 * the processed factory always leaves it null. Identity checks go through TransactionIds built
 * from the client and server ids.
 */
package com.squareup.transactionhistory.historical

import com.squareup.protos.common.Money
import com.squareup.transactionhistory.TenderInfo
import com.squareup.transactionhistory.TenderType
import com.squareup.transactionhistory.TransactionAndTenderIds
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.TransactionType
import com.squareup.transactionhistory.TransactionType.SALE
import com.squareup.transactionhistory.atLeastOneIdIsEqual
import com.squareup.transactionhistory.pending.StoreAndForwardState
import com.squareup.transactionhistory.pending.StoreAndForwardState.UNTRACKED
import com.squareup.transactionhistory.processed.TransactionSearchMatch
import com.squareup.transactionhistory.requireAtLeastOneNonEmpty
import java.util.Date

/**
 * A light-weight model of a sale or refund's effect on historical data,
 * which represents either a processed transaction or a store-and-forward transaction.
 *
 * See [HistoricalTransaction].
 */
data class HistoricalTransactionSummary private constructor(
  val clientId: String,

  val serverId: String,

  /** Tender id of the transaction. */
  val tenderId: String,

  /** Create time */
  val date: Date,

  val transactionType: TransactionType,

  val storeAndForwardState: StoreAndForwardState?,

  val description: String,

  val amount: Money,

  val tenderInfo: List<TenderInfo>,

  val isAwaitingTip: Boolean,

  val hasExpiringTip: Boolean,

  val isNoSale: Boolean,

  val isFullyVoided: Boolean,

  val hasRelatedTransactions: Boolean,

  val hasError: Boolean,

  val searchMatches: List<TransactionSearchMatch>
) {

  companion object {
    fun newHistoricalSummaryForPendingTransaction(
      clientId: String? = "",
      serverId: String? = "",
      date: Date,
      storeAndForwardState: StoreAndForwardState?,
      description: String? = "",
      amount: Money,
      tenderInfo: List<TenderInfo>? = listOf(),
      isNoSale: Boolean? = false,
      isFullyVoided: Boolean? = false,
      hasError: Boolean? = false
    ): HistoricalTransactionSummary {
      // This runs before the null-to-empty mapping below, so it sees the raw arguments. With both
      // defaults left in place it receives two empty strings.
      requireAtLeastOneNonEmpty(clientId, serverId)
      // A null storeAndForwardState becomes UNTRACKED, so this factory never yields a null state.
      // For example, passing null still gives isPending true and isProcessed false.
      return HistoricalTransactionSummary(
        clientId = clientId ?: "",
        serverId = serverId ?: "",
        tenderId = "", // Pending transactions do not have tender ids
        date = date,
        transactionType = SALE, // Only sales are store-and-forward
        storeAndForwardState = storeAndForwardState ?: UNTRACKED,
        description = description ?: "",
        amount = amount,
        tenderInfo = tenderInfo ?: listOf(),
        isAwaitingTip = false, // not applicable to store-and-forward
        hasExpiringTip = false, // not applicable to store-and-forward
        isNoSale = isNoSale ?: false,
        isFullyVoided = isFullyVoided ?: false,
        hasRelatedTransactions = false, // not applicable to store-and-forward
        hasError = hasError ?: false,
        searchMatches = listOf()
      )
    }

    fun newHistoricalSummaryForProcessedTransaction(
      clientId: String? = "",
      serverId: String? = "",
      tenderId: String? = "",
      date: Date,
      transactionType: TransactionType,
      description: String? = "",
      amount: Money,
      tenderInfo: List<TenderInfo>? = listOf(),
      isAwaitingTip: Boolean? = false,
      hasExpiringTip: Boolean? = false,
      isNoSale: Boolean? = false,
      isFullyVoided: Boolean? = false,
      hasRelatedTransactions: Boolean? = false,
      hasError: Boolean? = false,
      searchMatches: List<TransactionSearchMatch> = listOf()
    ): HistoricalTransactionSummary {
      // This is the same id check as the pending factory, applied to the raw nullable ids.
      requireAtLeastOneNonEmpty(clientId, serverId)
      // The null state here is what makes isProcessed true. searchMatches is non-nullable, so it
      // is passed through unchanged.
      return HistoricalTransactionSummary(
        clientId = clientId ?: "",
        serverId = serverId ?: "",
        tenderId = tenderId ?: "",
        date = date,
        transactionType = transactionType,
        storeAndForwardState = null, // Processed transactions do not have a store-and-forward state
        description = description ?: "",
        amount = amount,
        tenderInfo = tenderInfo ?: listOf(),
        isAwaitingTip = isAwaitingTip ?: false,
        hasExpiringTip = hasExpiringTip ?: false,
        isNoSale = isNoSale ?: false,
        isFullyVoided = isFullyVoided ?: false,
        hasRelatedTransactions = hasRelatedTransactions ?: false,
        hasError = hasError ?: false,
        searchMatches = searchMatches
      )
    }
  }
}

/**
 * Either id may be an empty string, because the factories map null to empty.
 */
val HistoricalTransactionSummary.transactionIds: TransactionIds
  get() = TransactionIds.newTransactionIds(clientId, serverId)

/**
 * For pending summaries tenderId is always empty, because that factory hard-codes it.
 */
val HistoricalTransactionSummary.transactionAndTenderIds: TransactionAndTenderIds
  get() = TransactionAndTenderIds.newTransactionAndTenderIds(clientId, serverId, tenderId)

/**
 * This is the exact complement of isProcessed, since both test the same field against null.
 */
val HistoricalTransactionSummary.isPending: Boolean get() = storeAndForwardState != null

@Suppress("SENSELESS_COMPARISON")
val HistoricalTransactionSummary.isProcessed: Boolean get() = storeAndForwardState == null

/**
 * Java callers see this as sameIdentities. It returns false when either side is null, even when
 * both are null. Otherwise it delegates to atLeastOneIdIsEqual on the two TransactionIds.
 */
@JvmName("sameIdentities")
fun HistoricalTransactionSummary?.sameIdentityAs(
  other: HistoricalTransactionSummary?
): Boolean =
  this != null && other != null && this.transactionIds.atLeastOneIdIsEqual(other.transactionIds)

/**
 * UNTRACKED and null, meaning processed, both give false here.
 */
val HistoricalTransactionSummary.isStoredOrForwarded: Boolean get() {
  return storeAndForwardState == StoreAndForwardState.STORED ||
      storeAndForwardState == StoreAndForwardState.FORWARDED
}

/**
 * With an empty tenderInfo list, this and isSplitTender are both false.
 */
val HistoricalTransactionSummary.isSingleTender get() = tenderInfo.size == 1

/**
 * A size of 2 or more counts as split.
 */
val HistoricalTransactionSummary.isSplitTender get() = tenderInfo.size > 1

/**
 * This is not exclusive with hasCashTender. A split tender holding both CARD and CASH makes both
 * true.
 */
val HistoricalTransactionSummary.hasCardTender: Boolean get() {
  return tenderInfo.any { it.tenderType == TenderType.CARD }
}

val HistoricalTransactionSummary.hasCashTender: Boolean get() {
  return tenderInfo.any { it.tenderType == TenderType.CASH }
}
