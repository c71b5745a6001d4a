/*
 * Records which property a transaction search matched, with the start index and length of the
 * match. The factory replaces any null input with the matching EMPTY_SEARCH_MATCH value: an empty
 * string, 0 or 0.
 */
package com.squareup.transactionhistory.processed

data class TransactionSearchMatch private constructor(
  val matchedProperty: String,
  val searchMatchStartIndex: Int,
  val searchMatchLength: Int
) {
  companion object {
    fun newTransactionSearchMatch(
      matchedProperty: String?,
      searchMatchStartIndex: Int?,
      searchMatchLength: Int?
    ): TransactionSearchMatch =
      TransactionSearchMatch(
          matchedProperty ?: EMPTY_SEARCH_MATCH.matchedProperty,
          searchMatchStartIndex ?: EMPTY_SEARCH_MATCH.searchMatchStartIndex,
          searchMatchLength ?: EMPTY_SEARCH_MATCH.searchMatchLength)
  }
}

/**
 * Built with non-null arguments, so none of the defaults are read here.
 */
internal val EMPTY_SEARCH_MATCH =
  TransactionSearchMatch.newTransactionSearchMatch("", 0, 0)
