package com.squareup.transactionhistory

/**
 * Represents the set of client, server, tender-supplied transaction IDs.
 *
 * This class is short-hand for [TransactionIds] + tender-supplied ID.
 */
data class TransactionAndTenderIds private constructor(
  val transactionIds: TransactionIds,
  val tenderId: String = EMPTY_ID
) {
  companion object {

    /**
     * Static factory constructor which instantiates a transaction and tender IDs instance. See
     * [TransactionIds] for valid creation cases. A null tender ID becomes empty.
     */
    @JvmStatic
    fun newTransactionAndTenderIds(
      clientId: String?,
      serverId: String?,
      tenderId: String?
    ): TransactionAndTenderIds {
      // Throws IllegalStateException if client and server IDs are both null or blank; an empty
      // tender ID is allowed.
      return TransactionAndTenderIds(
          TransactionIds.newTransactionIds(clientId, serverId),
          tenderId ?: EMPTY_ID
      )
    }
  }
}
