@file:JvmName("TransactionHistories")

package com.squareup.activity

import com.squareup.billhistory.model.BillHistory
import com.squareup.billhistory.model.BillHistoryId
import com.squareup.protos.client.IdPair
import com.squareup.transactionhistory.TransactionAndTenderIds
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.atLeastOneIdIsEqual
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.historical.transactionIds

/**
 * False when either transaction is null.
 */
fun HistoricalTransaction?.sameIdentityAs(other: HistoricalTransaction?): Boolean {
  return this?.asBillHistory() sameIdentityAs other?.asBillHistory()
}

val BillHistory.transactionIds: TransactionIds get() = id.toTransactionIds()

/**
 * Determines whether this and the given history refer to the same bill.
 *
 * Two bill histories are considered the same bill if their ids are equal by
 * [sameIdentityAs]. If either bill history is null, this returns false.
 *
 * The bill histories can be for different tenders of the same bill and the
 * result is still true (if the identities are the same).
 */
infix fun BillHistory?.sameIdentityAs(other: BillHistory?): Boolean {
  return this != null && other != null && id.sameIdentityAs(other.id)
}

fun BillHistoryId.toTransactionIds(): TransactionIds {
  return id.toTransactionIds()
}

/**
 * Unlike toTransactionIds, this carries the tender id along.
 */
fun BillHistoryId.toTransactionAndTenderIds(): TransactionAndTenderIds {
  return TransactionAndTenderIds.newTransactionAndTenderIds(id.client_id, id.server_id, tenderId)
}

/**
 * Ids match when their client ids, or their server ids, are equal and non-blank. Null or blank ids
 * never match. For example, client ids "a" and "a" match even if the server ids differ.
 */
infix fun BillHistoryId?.sameIdentityAs(other: BillHistoryId?): Boolean {
  if (this == null || other == null) {
    return false
  }
  val sameClientId = id.client_id == other.id.client_id && id.client_id?.isNotBlank() ?: false
  val sameServerId = id.server_id == other.id.server_id && id.server_id?.isNotBlank() ?: false
  return sameClientId || sameServerId
}

fun IdPair.toTransactionIds(): TransactionIds {
  return TransactionIds.newTransactionIds(client_id, server_id)
}

/**
 * If the bill history id has any of the same ids as the summary, then they are
 * considered identical. Returns false if either is null.
 */
infix fun HistoricalTransactionSummary?.sameIdentityAs(other: BillHistoryId?): Boolean {
  return this != null && other != null && transactionIds.atLeastOneIdIsEqual(
      other.toTransactionIds()
  )
}

val HistoricalTransaction.transactionIds: TransactionIds get() = asBillHistory().transactionIds

/**
 * This unchecked cast throws ClassCastException if billHistory is not a BillHistory.
 */
fun HistoricalTransaction.asBillHistory(): BillHistory = billHistory as BillHistory
