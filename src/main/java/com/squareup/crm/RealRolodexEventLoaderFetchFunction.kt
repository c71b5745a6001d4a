/*
 * Converts a list-events result into the loader's response type for a contact's events, and is
 * usable as an RxJava Function such as a map step. The constructor captures the request input and
 * paging parameters. apply passes both back unchanged in every Success or Error.
 */
package com.squareup.crm

import com.squareup.datafetch.AbstractLoader.PagingParams
import com.squareup.datafetch.AbstractLoader.Response
import com.squareup.datafetch.AbstractLoader.Response.Error
import com.squareup.datafetch.AbstractLoader.Response.Success
import com.squareup.datafetch.LoaderError.ThrowableError
import com.squareup.protos.client.rolodex.Event
import com.squareup.protos.client.rolodex.ListEventsForContactResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import io.reactivex.functions.Function

/**
 * Maps a [ListEventsForContactResponse] result to a loader [Response] holding the events and
 * the next paging key.
 */
internal class RealRolodexEventLoaderFetchFunction constructor(
  private val input: String,
  private val pagingParams: PagingParams,
) :
  Function<SuccessOrFailure<ListEventsForContactResponse>, Response<String, Event>> {

  /**
   * Success carries the response's events and the paging key read from its list_option, so the
   * next page request can use it.
   */
  override fun apply(eventsOrFailure: SuccessOrFailure<ListEventsForContactResponse>): Response<String, Event> {
    // With no else branch, this when relies on HandleSuccess and ShowFailure being the only
    // SuccessOrFailure cases. On failure the original error is discarded in favour of a
    // fixed-message Throwable.
    return when (eventsOrFailure) {
      is HandleSuccess -> Success(
          input,
          pagingParams,
          eventsOrFailure.response.event,
          eventsOrFailure.response.list_option.paging_key)
      is ShowFailure -> Error(
          input,
          pagingParams,
          ThrowableError(Throwable("Request failed.")))
    }
  }
}
