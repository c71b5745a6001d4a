/*
 * Builds TransactionIds from the summary's clientId and serverId on every access.
 */
package com.squareup.transactionhistory.processed

import com.squareup.transactionhistory.TransactionIds

val ProcessedTransactionSummary.transactionIds: TransactionIds
  get() = TransactionIds.newTransactionIds(clientId, serverId)
