/*
 * Default summary sort order, reusing HistoricalTransactionComparator; because generics are
 * erased, the unchecked cast is not checked at runtime.
 */
@file:JvmName("TransactionHistoryKt")

package com.squareup.activity

import com.squareup.transactionhistory.historical.HistoricalTransactionComparator
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import java.util.Comparator

@Suppress("UNCHECKED_CAST")
val DEFAULT_COMPARATOR: Comparator<HistoricalTransactionSummary> =
  HistoricalTransactionComparator as Comparator<HistoricalTransactionSummary>
