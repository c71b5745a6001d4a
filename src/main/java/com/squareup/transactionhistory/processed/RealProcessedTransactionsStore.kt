/*
 * Fetches processed transactions from the server, either one transaction by its bill server token
 * or page after page of summaries, and wraps each reply as a Success or Failure result. The paging
 * state is the current Configuration, the cursor for the next page and a generation counter, and
 * all three are confined to the main thread. configureWith and restartPaginationSequence clear the
 * cursor and bump the generation, so the next fetchNextSummaries starts again from the first page
 * using the configuration's filters. Each summary response updates the cursor only if no reset
 * happened while it was in flight.
 */
package com.squareup.transactionhistory.processed

import com.squareup.protos.client.bills.GetBillFamiliesRequest
import com.squareup.protos.client.bills.GetBillFamiliesResponse
import com.squareup.protos.transactionsfe.ListTransactionsRequest
import com.squareup.protos.transactionsfe.ListTransactionsResponse
import com.squareup.receiving.FailureMessageFactory
import com.squareup.receiving.SuccessOrFailure
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import com.squareup.server.bills.BillListServiceHelper
import com.squareup.server.transactions.ProcessedTransactionsServiceHelper
import com.squareup.settings.server.Features
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.tickets.voidcomp.VoidCompSettings
import com.squareup.transactionhistory.Configuration
import com.squareup.transactionhistory.UNFILTERED_CONFIGURATION
import com.squareup.transactionhistory.mappings.processed.toProcessedTransaction
import com.squareup.transactionhistory.mappings.processed.toProcessedTransactionSummaries
import com.squareup.transactionhistory.utilities.defaultFailureMessage
import com.squareup.transactionhistory.utilities.defaultFailureMessageFor
import com.squareup.transactionhistory.utilities.statusFailureMessageFor
import com.squareup.user.UserToken
import com.squareup.util.ProtoTimes
import com.squareup.util.Res
import io.reactivex.Single
import java.util.Locale
import javax.inject.Inject

internal class RealProcessedTransactionsStore @Inject constructor(
  @Main private val mainThread: ThreadEnforcer,
  private val locale: Locale,
  private val res: Res,
  private val features: Features,
  @UserToken private val merchantToken: String,
  private val voidCompSettings: VoidCompSettings,
  private val billListService: BillListServiceHelper,
  private val processedTransactionsService: ProcessedTransactionsServiceHelper,
  private val failureMessageFactory: FailureMessageFactory
) : ProcessedTransactionsStore {
  /**
   * Null means the next fetch starts a new sequence from the configuration; otherwise it is the
   * request for the following page, as returned by the server.
   */
  private var nextPageRequest: ListTransactionsRequest? = null
  private var configuration: Configuration = UNFILTERED_CONFIGURATION
  /**
   * Bumped on every reset so an in-flight summary fetch can tell that its page cursor is stale.
   */
  private var paginationGeneration: Int = 0

  override fun configureWith(configuration: Configuration): Boolean {
    mainThread.confine()

    // An equal configuration (by ==) returns false and keeps the current paging position
    // untouched.
    if (this.configuration == configuration) return false
    this.configuration = configuration
    this.nextPageRequest = null
    paginationGeneration++

    return true
  }

  override fun restartPaginationSequence() {
    mainThread.confine()

    nextPageRequest = null
    paginationGeneration++
  }

  override fun fetchTransaction(transactionServerId: String): Single<FetchTransactionResult> {
    mainThread.confine()

    val transactionQuery = GetBillFamiliesRequest.Query.Builder()
        .bill_server_token(transactionServerId)
        .build()

    // The query selects bills by server token; only the first bill family in a non-empty response
    // is mapped into the result.
    return billListService.getBillFamilies(merchantToken, transactionQuery, 1, null, false)
        .map { successOrFailure ->
          when (successOrFailure) {
            is HandleSuccess -> {
              when {
                // A successful reply with a null or empty bill_family list still ends as a Failure
                // with the default message.
                hasAtLeastOneBillFamily(successOrFailure) -> {
                  val result = successOrFailure.response.toProcessedTransaction(
                      features, res, voidCompSettings)
                  FetchTransactionResult.Success(result)
                }

                else -> FetchTransactionResult.Failure(defaultFailureMessage(res, false))
              }
            }

            is ShowFailure -> {
              FetchTransactionResult.Failure(
                  statusFailureMessageFor(failureMessageFactory, successOrFailure))
            }
          }
        }
  }

  private fun hasAtLeastOneBillFamily(
    successOrFailure: HandleSuccess<GetBillFamiliesResponse>
  ): Boolean {
    // A missing list counts the same as an empty one.
    return successOrFailure.response.bill_family?.isNotEmpty() ?: false
  }

  override fun fetchNextSummaries(): Single<FetchNextSummariesResult> {
    mainThread.confine()

    var nextRequest = nextPageRequest
    // Captured before the request so the callback can compare it with the value current when the
    // response arrives.
    val generation = paginationGeneration
    // Without a cursor this requests the first page; missing time bounds are passed on as null.
    val nextSummaries = if (nextRequest != null) {
      processedTransactionsService.getNextTransactionSummaries(nextRequest)
    } else {
      processedTransactionsService.getTransactionSummaries(
          configuration.timeInterval?.startTimeInclusive?.let { ProtoTimes.asDateTime(it) },
          configuration.timeInterval?.endTimeExclusive?.let { ProtoTimes.asDateTime(it) },
          configuration.queryString,
          configuration.searchInstrument)
    }

    return nextSummaries
        .doOnSuccess { successOrFailure ->
          when (successOrFailure) {
            is HandleSuccess -> {
              // Example: a fetch starts at generation 3 and restartPaginationSequence moves it to
              // 4 before the reply arrives; the summaries are still returned, but their
              // next_page_request is dropped, so the next call begins a fresh sequence. A null
              // next_page_request from the server likewise makes the next call start over.
              if (generation == paginationGeneration) {
                nextPageRequest = successOrFailure.response.next_page_request
              }
            }

            is ShowFailure -> {
              // No op, just keep the old pagination sequence data.
            }
          }
        }
        .map { successOrFailure: SuccessOrFailure<ListTransactionsResponse> ->
          when (successOrFailure) {
            is HandleSuccess -> {
              FetchNextSummariesResult.Success(successOrFailure.response
                  .toProcessedTransactionSummaries(locale))
            }

            is ShowFailure -> {
              FetchNextSummariesResult.Failure(
                  defaultFailureMessageFor(failureMessageFactory, successOrFailure))
            }
          }
        }
  }
}
