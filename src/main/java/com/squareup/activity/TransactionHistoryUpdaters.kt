package com.squareup.activity

import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.pending.StoreAndForwardState

/**
 * Returns whether the summary that the [DualTransactionHistoryLoader] holds for the given
 * transaction is in the [StoreAndForwardState.STORED] state.
 */
fun hasRecordedSummaryInStoredState(
  dualLoader: DualTransactionHistoryLoader,
  ids: TransactionIds
): Boolean {
  val historicalTransactionSummary = dualLoader.getSummary(ids)
  // A missing summary gives null, which never equals STORED, so the result is then false.
  return historicalTransactionSummary?.storeAndForwardState === StoreAndForwardState.STORED
}
