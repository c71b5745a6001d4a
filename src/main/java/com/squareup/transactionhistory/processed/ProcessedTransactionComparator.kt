package com.squareup.transactionhistory.processed

/**
 * Sorts list of transactions from newest to oldest
 */
object ProcessedTransactionComparator : Comparator<ProcessedTransactionSummary> {
  override fun compare(
    lhs: ProcessedTransactionSummary,
    rhs: ProcessedTransactionSummary
  ): Int {
    // Swapped operands give descending order, so the later date sorts first.
    return rhs.date.compareTo(lhs.date)
  }

}
