/*
 * Empty Optionals that serve as SelectedTransaction's "nothing selected" relay values, plus a
 * shortcut to the held transaction's BillHistory, null when none is held.
 */
@file:JvmName("SelectedTransactionKt")

package com.squareup.activity

import com.squareup.billhistory.model.BillHistory
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.util.Optional

val NO_BACKING_SUMMARY: Optional<HistoricalTransactionSummary> = Optional.empty()
val NO_BACKING_TRANSACTION: Optional<HistoricalTransaction> = Optional.empty()

val SelectedTransaction.backingTransactionAsBillHistory: BillHistory?
  get() = getBackingTransaction()?.asBillHistory()
