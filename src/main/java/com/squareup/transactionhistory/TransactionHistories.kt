package com.squareup.transactionhistory

import com.squareup.transactionhistory.historical.HistoricalTransactionSummary

/** Empty strings instead of nulls. */
internal const val EMPTY_ID = ""

/** Empty, not null, description. */
internal const val EMPTY_DESCRIPTION = ""

/** Ensures at least one of client, server IDs is not empty. */
internal fun requireAtLeastOneNonEmpty(
  clientId: ClientId?,
  serverId: ServerId?
) {
  // A blank ID already includes EMPTY_ID, so whitespace-only IDs also count as empty here.
  if ((clientId.isNullOrBlank() || clientId == EMPTY_ID) &&
      (serverId.isNullOrBlank() || serverId == EMPTY_ID)) {
    throw IllegalStateException("At least one of clientId or serverId must be non-empty.")
  }
}

/** Checks if at least one, unempty ID matches. */
internal fun atLeastOneIdEqualAndNonBlank(
  lhs: HistoricalTransactionSummary,
  rhs: HistoricalTransactionSummary
): Boolean {
  // Blank IDs never match: equal empty client IDs with different server IDs return false.
  return (lhs.clientId == rhs.clientId &&
      lhs.clientId.isNotBlank()) || (
      lhs.serverId == rhs.serverId &&
          lhs.serverId.isNotBlank())
}

/** Returns true if all IDs match, false otherwise. */
internal fun allIdsEqual(
  lhs: HistoricalTransactionSummary,
  rhs: HistoricalTransactionSummary
): Boolean {
  // Unlike the check above, blank IDs count as equal to blank IDs.
  return lhs.clientId == rhs.clientId && lhs.serverId == rhs.serverId
}
