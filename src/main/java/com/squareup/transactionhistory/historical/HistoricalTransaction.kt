package com.squareup.transactionhistory.historical

/**
 * Model for a historical transaction.
 *
 * The bill history object is held as a plain [Any] and can be cast by
 * clients that need it.
 *
 * See [HistoricalTransactionSummary].
 */
class HistoricalTransaction internal constructor(
  val billHistory: Any
)
