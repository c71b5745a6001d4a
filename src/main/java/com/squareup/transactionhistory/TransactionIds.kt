package com.squareup.transactionhistory

/**
 * Represents the set of client and server IDs for a given transaction. Clients MAY create
 * instances with either or both IDs, but MAY NOT create instances where all IDs are empty.
 */
data class TransactionIds private constructor(
  val clientId: ClientId = EMPTY_ID,
  val serverId: ServerId = EMPTY_ID
) {
  companion object {
    /** Static factory constructor which instantiates a transaction IDs instance. */
    @JvmStatic fun newTransactionIds(
      clientId: ClientId?,
      serverId: ServerId?
    ): TransactionIds {
      // Null IDs become empty, so two nulls throw from init.
      return TransactionIds(clientId ?: EMPTY_ID, serverId ?: EMPTY_ID)
    }
  }

  /**
   * The init block also runs for copy(), so no instance can hold only empty IDs.
   */
  init {
    requireAtLeastOneNonEmpty(clientId, serverId)
  }
}

/** Returns true if at least one ID is not empty and is equal, false otherwise. */
internal fun TransactionIds?.atLeastOneIdIsEqual(other: TransactionIds?): Boolean {
  // Returns false if either side is null. `and` evaluates both sides, which is why the ID checks
  // use safe calls.
  return (this != null && other != null) and
      ((this?.clientId == other?.clientId && (this?.clientId?.isNotBlank() ?: false) && this?.clientId != EMPTY_ID) ||
          (this?.serverId == other?.serverId && (this?.serverId?.isNotBlank() ?: false && this?.serverId != EMPTY_ID)))
}
