/*
 * Holds loaded historical transactions by ids in a bounded map that keeps access order, so reads
 * reorder entries too. Only set trims the map: it inserts, then drops the least recently accessed
 * entry once the size limit is passed.
 */
package com.squareup.transactionhistory.historical

import com.squareup.transactionhistory.TransactionIds
import java.util.LinkedHashMap

/**
 * Cache kept in access order; once it grows past [maxCacheSize], the least recently
 * accessed transaction is dropped.
 */
class HistoricalTransactionsCache(private val maxCacheSize: Int = 25) {
  private val loadFactor = .75f
  /**
   * True makes every get and put move the touched entry to the end of iteration order, which
   * eviction relies on.
   */
  private val useAccessOrder = true
  private val cache: LinkedHashMap<TransactionIds, HistoricalTransaction> =
    LinkedHashMap(maxCacheSize, loadFactor, useAccessOrder)

  operator fun contains(ids: TransactionIds): Boolean {
    // Goes through get, so a membership check also counts as an access and refreshes the entry.
    return get(ids) != null
  }

  operator fun get(ids: TransactionIds): HistoricalTransaction? = cache[ids]

  fun getAll(): List<HistoricalTransaction> = cache.values.toList()

  operator fun set(
    key: TransactionIds,
    value: HistoricalTransaction
  ): HistoricalTransaction? {
    val oldValue = cache.put(key, value)
    maybeTrimCache()
    return oldValue
  }

  fun remove(key: TransactionIds): HistoricalTransaction? = cache.remove(key)

  private fun maybeTrimCache() {
    if (cache.size <= maxCacheSize) {
      return
    }
    // The first entry is the least recently accessed. One removal is enough because each put adds
    // at most one key: with the default 25, a 26th distinct key gives size 26, and trimming brings
    // it back to 25.
    val eldest = cache.entries.iterator().next()
    cache.remove(eldest.key)
  }
}
