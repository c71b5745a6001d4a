/*
 * Keeps the tender-contact lists of at most 50 bills in memory and evicts the least recently used
 * entry when full. Each entry counts as one. set returns the list it replaced, or null.
 */
package com.squareup.ui.activity.billhistory

import androidx.collection.LruCache
import com.squareup.transactionhistory.TransactionIds
import javax.inject.Inject

class RealTenderWithCustomerInfoCache @Inject constructor() : TenderWithCustomerInfoCache {
  private val cache = LruCache<TransactionIds, List<TenderWithCustomerInfo>>(CACHE_SIZE)

  override fun get(ids: TransactionIds): List<TenderWithCustomerInfo>? =
    cache[ids]

  override fun set(
    key: TransactionIds,
    value: List<TenderWithCustomerInfo>
  ): List<TenderWithCustomerInfo>? = cache.put(key, value)

  companion object {
    private const val CACHE_SIZE = 50
  }
}
