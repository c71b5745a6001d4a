package com.squareup.transactionhistory.processed

import com.squareup.datafetch.AbstractLoader

/**
 * Immutable class that contains the information required to request the next page.
 */
class PagingInfo private constructor(val pagingParams: AbstractLoader.PagingParams,
  val nextPagingKey: String?
) {


  companion object {
    private val DEFAULT_PAGE_SIZE: Int? = null

    /** Sentinel value to pass as nextPagingKey when we need a non-null key.  */
    private const val NON_NULL_PAGING_KEY = "non_null_paging_key"

    private val NULL_PAGING_KEY: String? = null

    /**
     * Returns a new PagingInfo instance that represents the beginning of a new sequence of load
     * requests.
     */
    fun forNewOrRestartedLoadingSequence(): PagingInfo {
      // A null request key asks for the first page. The non-null next key allows a further
      // request.
      return PagingInfo(
          AbstractLoader.PagingParams(NULL_PAGING_KEY, DEFAULT_PAGE_SIZE),
          NON_NULL_PAGING_KEY)
    }

    /**
     * Returns a new PagingInfo instance that represents a request for additional summaries.
     */
    fun forActiveLoadingSequence(): PagingInfo {
      // The sentinel stands in for a real key while more pages may follow.
      return PagingInfo(
          AbstractLoader.PagingParams(NON_NULL_PAGING_KEY, DEFAULT_PAGE_SIZE),
          NON_NULL_PAGING_KEY)
    }

    /**
     * Returns a new PagingInfo instance that represents the end of a sequence of load requests,
     * following a response not containing the next paging key.
     */
    fun forFinishedLoadingSequence(): PagingInfo {
      // A null next key marks that no further page exists.
      return PagingInfo(
          AbstractLoader.PagingParams(NON_NULL_PAGING_KEY, DEFAULT_PAGE_SIZE),
          NULL_PAGING_KEY)
    }
  }

}
