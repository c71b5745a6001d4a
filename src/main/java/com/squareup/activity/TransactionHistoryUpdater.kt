package com.squareup.activity

import com.squareup.transactionhistory.historical.HistoricalTransaction

/**
 * Adds and updates the transactions held by a transaction history.
 */
interface TransactionHistoryUpdater {
  /**
   * Every operation reports a Boolean result; updateTransactions handles a whole list in one call.
   */
  fun updateTransaction(transaction: HistoricalTransaction): Boolean
  fun updateRelatedTransactions(transaction: HistoricalTransaction): Boolean
  fun addTransaction(transaction: HistoricalTransaction): Boolean
  fun updateTransactions(transactions: List<HistoricalTransaction>): Boolean
}
