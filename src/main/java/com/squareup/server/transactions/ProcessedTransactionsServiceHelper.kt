/*
 * Builds a ListTransactionsRequest from an optional date range and optional search criteria,
 * checking the argument combinations first. It sends the request to ProcessedTransactionsService
 * and wraps the reply with successOrFailure. Later pages go through getNextTransactionSummaries as
 * already-built requests.
 */
package com.squareup.server.transactions

import com.squareup.protos.transactionsfe.ListTransactionsRequest
import com.squareup.protos.transactionsfe.ListTransactionsResponse
import com.squareup.protos.transactionsfe.Query
import com.squareup.protos.transactionsfe.SearchInstrument
import com.squareup.receiving.SuccessOrFailure
import com.squareup.util.Preconditions
import io.reactivex.Single
import javax.inject.Inject
import shadow.com.squareup.protos.common.time.DateTime
import shadow.com.squareup.protos.common.time.DateTimeInterval

class ProcessedTransactionsServiceHelper @Inject constructor(
  private val service: ProcessedTransactionsService
) {
  /**
   * Looks up transaction summaries.
   *
   * [startTimeInclusive] and [endTimeExclusive] must be given together, with the start before the end.
   *
   * @param queryString A query string for the search.
   * @param searchInstrument Only look for transactions which used this instrument.
   */
  fun getTransactionSummaries(
    startTimeInclusive: DateTime? = null,
    endTimeExclusive: DateTime? = null,
    queryString: String? = null,
    searchInstrument: SearchInstrument? = null
  ): Single<SuccessOrFailure<ListTransactionsResponse>> {
    // Runs before anything is built, so an invalid combination is rejected before a request
    // exists.
    validateInputs(startTimeInclusive, endTimeExclusive, searchInstrument)

    // Validation ensures that here either both bounds are null or both are set with start before
    // end; for example, start 1000 usec and end 2000 usec passes, while equal values fail.
    val dateRange = if (startTimeInclusive == null && endTimeExclusive == null) {
      null
    } else {
      DateTimeInterval.Builder()
          .inclusive_start(startTimeInclusive)
          .exclusive_end(endTimeExclusive)
          .build()
    }

    // Either field alone still produces a Query, with the other left unset.
    val query = if (queryString == null && searchInstrument == null) {
      null
    } else {
      Query.Builder()
          .query_string(queryString)
          .search_instrument(searchInstrument)
          .build()
    }

    // Make the request
    val request = ListTransactionsRequest.Builder()
        .date_range(dateRange)
        .query(query)
        .build()

    return service.getTransactionSummaries(request).successOrFailure()
  }

  // Check input combinations
  private fun validateInputs(
    startTimeInclusive: DateTime?,
    endTimeExclusive: DateTime?,
    searchInstrument: SearchInstrument?
  ) {
    // A search instrument must carry both a payment instrument and an entry method.
    searchInstrument?.let {
      Preconditions.checkState(it.payment_instrument != null && it.entry_method != null)
    }
    // Giving only one bound fails, as does a start at or after the end.
    if (startTimeInclusive != null || endTimeExclusive != null) {
      Preconditions.checkState(
          startTimeInclusive != null && endTimeExclusive != null &&
              startTimeInclusive.instant_usec < endTimeExclusive.instant_usec
      )
    }
  }

  /**
   * Sends the caller's request as it is, without the checks in validateInputs.
   */
  fun getNextTransactionSummaries(
    nextPageRequest: ListTransactionsRequest
  ): Single<SuccessOrFailure<ListTransactionsResponse>> {
    return service.getTransactionSummaries(nextPageRequest).successOrFailure()
  }
}
