package com.squareup.ui.activity.billhistory

import com.squareup.transactionhistory.TransactionIds

/**
 * Maps the transaction ids of a bill to its tenders with their customer contacts, so the
 * rolodex service is not called again for a bill that was already looked up.
 */
interface TenderWithCustomerInfoCache {
  /**
   * Returns null when the bill is not cached. Set returns the list it replaced, or null.
   */
  operator fun get(ids: TransactionIds): List<TenderWithCustomerInfo>?
  operator fun set(
    key: TransactionIds,
    value: List<TenderWithCustomerInfo>
  ): List<TenderWithCustomerInfo>?
}
