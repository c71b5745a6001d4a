package com.squareup.transactionhistory.processed

/**
 * Represents a full transaction for transaction history.
 */
class ProcessedTransaction(val billHistory: Any) {
}
