/*
 * Holds one processed transaction's summary as an immutable value that can only be built through
 * the companion factory, because the constructor is private. The factory takes nullable inputs
 * with defaults and runs requireAtLeastOneNonEmpty on clientId and serverId. It then swaps each
 * null for an empty string, an empty list or false, so every stored field is non-null.
 */
package com.squareup.transactionhistory.processed

import com.squareup.protos.common.Money
import com.squareup.transactionhistory.TenderInfo
import com.squareup.transactionhistory.TransactionType
import com.squareup.transactionhistory.requireAtLeastOneNonEmpty
import java.util.Date

data class ProcessedTransactionSummary private constructor(
  val clientId: String,
  val serverId: String,
  val tenderId: String,
  val date: Date,
  val transactionType: TransactionType,
  val description: String,
  val amount: Money,
  val tenderInfo: List<TenderInfo>,
  val isAwaitingTip: Boolean,
  val hasExpiringTip: Boolean,
  val isNoSale: Boolean,
  val isFullyVoided: Boolean,
  val hasRelatedTransactions: Boolean,
  val hasError: Boolean,
  val searchMatches: List<TransactionSearchMatch>
) {

  companion object {
    /**
     * The parameters are nullable so callers can pass raw fields straight through. A null is
     * treated like an omitted argument: description = null yields an empty description, and
     * isNoSale = null yields false.
     */
    fun newProcessedTransactionSummary(
      clientId: String? = "",
      serverId: String? = "",
      tenderId: String? = "",
      date: Date,
      transactionType: TransactionType,
      description: String? = "",
      amount: Money,
      tenderInfo: List<TenderInfo>? = listOf(),
      isAwaitingTip: Boolean? = false,
      hasExpiringTip: Boolean? = false,
      isNoSale: Boolean? = false,
      isFullyVoided: Boolean? = false,
      hasRelatedTransactions: Boolean? = false,
      hasError: Boolean? = false,
      searchMatches: List<TransactionSearchMatch>? = listOf()
    ): ProcessedTransactionSummary {

      // This check sees the raw, possibly null ids before any defaulting. If it fails, no summary
      // is built.
      requireAtLeastOneNonEmpty(clientId, serverId)

      return ProcessedTransactionSummary(
          clientId = clientId.orEmpty(),
          serverId = serverId.orEmpty(),
          tenderId = tenderId.orEmpty(),
          date = date,
          transactionType = transactionType,
          description = description.orEmpty(),
          amount = amount,
          tenderInfo = tenderInfo.orEmpty(),
          isAwaitingTip = isAwaitingTip ?: false,
          hasExpiringTip = hasExpiringTip ?: false,
          isNoSale = isNoSale ?: false,
          isFullyVoided = isFullyVoided ?: false,
          hasRelatedTransactions = hasRelatedTransactions ?: false,
          hasError = hasError ?: false,
          searchMatches = searchMatches.orEmpty()
      )
    }
  }
}
