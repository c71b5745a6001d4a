/*
 * Maps a transaction type from the transaction-list response onto TransactionType through a fixed
 * three-row table. Unlike the card brand converters, there is no UNKNOWN fallback here.
 */
package com.squareup.transactionhistory.mappings

import com.squareup.protos.transactionsfe.ListTransactionsResponse
import com.squareup.transactionhistory.TransactionType

enum class TransactionTypeMapping(
  internal val protoTransactionType: ListTransactionsResponse.Transaction.Type,
  internal val transactionHistoryTransactionType: TransactionType
) {
  SALE(
      ListTransactionsResponse.Transaction.Type.SALE,
      TransactionType.SALE
  ),
  REFUND(
      ListTransactionsResponse.Transaction.Type.REFUND,
      TransactionType.REFUND
  ),
  EXCHANGE(
      ListTransactionsResponse.Transaction.Type.EXCHANGE,
      TransactionType.EXCHANGE
  )
}

/**
 * A proto type outside SALE, REFUND and EXCHANGE throws IllegalStateException with that value in
 * its message, so any new proto type needs a matching table row.
 */
fun ListTransactionsResponse.Transaction.Type.toTransactionType(): TransactionType {
  return TransactionTypeMapping
      .values()
      .find { it.protoTransactionType == this }
      ?.transactionHistoryTransactionType ?: throw IllegalStateException("Unrecognized transaction type: $this")
}
