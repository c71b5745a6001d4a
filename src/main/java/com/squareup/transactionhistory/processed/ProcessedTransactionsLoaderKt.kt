package com.squareup.transactionhistory.processed

/**
 * Always says the summaries are equal which means that the source ordering is preserved.
 */
val NO_OP_COMPARATOR = Comparator<ProcessedTransactionSummary> { _, _ -> 0 }
