/*
 * Adapts pending and processed transaction types into their historical counterparts, and turns
 * historical transactions back into bill histories. Full transactions are rewrapped around a bill
 * history rebuilt through its Builder. Summaries are passed field by field into the matching
 * historical summary factory. List variants map the single-item converters, and fetch results are
 * translated so that callers of historical lookups see one result type whatever the source.
 */
package com.squareup.transactionhistory.mappings.historical

import com.squareup.billhistory.model.BillHistory
import com.squareup.transactionhistory.historical.FetchTransactionResult
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.pending.PendingTransaction
import com.squareup.transactionhistory.pending.PendingTransactionSummary
import com.squareup.transactionhistory.processed.ProcessedTransaction
import com.squareup.transactionhistory.processed.ProcessedTransactionSummary
import com.squareup.transactionhistory.utilities.defaultFailureMessage
import com.squareup.util.Optional
import com.squareup.util.Res
import kotlin.jvm.JvmName
import com.squareup.transactionhistory.processed.FetchTransactionResult as ProcessedTransactionFetchTransactionResult
import com.squareup.transactionhistory.processed.FetchTransactionResult.Failure as ProcessedTransactionFailure
import com.squareup.transactionhistory.processed.FetchTransactionResult.Success as ProcessedTransactionSuccess

/**
 * The cast throws ClassCastException if any element's billHistory is not a BillHistory, so one bad
 * element fails the whole list.
 */
fun List<HistoricalTransaction>.toBillHistories(): List<BillHistory> = map { it.billHistory as BillHistory }

/**
 * Builds a new BillHistory from the pending one through the Builder instead of wrapping the stored
 * object directly.
 */
fun PendingTransaction.toHistoricalTransaction()
    = HistoricalTransaction(BillHistory.Builder(this.billHistory as BillHistory).build())

fun PendingTransactionSummary.toHistoricalTransactionSummary() =
    HistoricalTransactionSummary.newHistoricalSummaryForPendingTransaction(
        clientId,
        serverId,
        date,
        storeAndForwardState,
        description,
        amount,
        tenderInfo,
        isNoSale,
        isFullyVoided,
        hasError
)

/**
 * Both list overloads erase to the same JVM signature, so distinct JvmName values are needed for
 * them to coexist.
 */
@JvmName("fromPendingToHistoricalTransactionSummaries")
fun List<PendingTransactionSummary>.toHistoricalTransactionSummaries() =
    map(PendingTransactionSummary::toHistoricalTransactionSummary)

/**
 * An absent value becomes a Failure carrying the default failure message, and a present one is
 * converted like any pending transaction.
 */
fun Optional<PendingTransaction>.toFetchTransactionResult(res: Res): FetchTransactionResult {
  return if (isPresent) {
    FetchTransactionResult.Success(value.toHistoricalTransaction())
  } else {
    FetchTransactionResult.Failure(defaultFailureMessage(res, false))
  }
}

fun ProcessedTransaction.toHistoricalTransaction()
    = HistoricalTransaction(BillHistory.Builder(this.billHistory as BillHistory).build())

/**
 * Arguments are passed by position, so their order must match the factory's parameter list
 * exactly.
 */
fun ProcessedTransactionSummary.toHistoricalTransactionSummary()
    = HistoricalTransactionSummary.newHistoricalSummaryForProcessedTransaction(
    clientId, serverId, tenderId, date, transactionType, description, amount, tenderInfo,
        isAwaitingTip, hasExpiringTip, isNoSale, isFullyVoided, hasRelatedTransactions,
        hasError, searchMatches)

@JvmName("fromProcessedToHistoricalTransactionSummaries")
fun List<ProcessedTransactionSummary>.toHistoricalTransactionSummaries()
    = map(ProcessedTransactionSummary::toHistoricalTransactionSummary)

/**
 * The when covers both result subtypes, and a failure keeps its original message unchanged.
 */
fun ProcessedTransactionFetchTransactionResult.toFetchTransactionResult(): FetchTransactionResult
    = when(this) {
  is ProcessedTransactionSuccess -> FetchTransactionResult.Success(transaction.toHistoricalTransaction())
  is ProcessedTransactionFailure -> FetchTransactionResult.Failure(failureMessage)
}
