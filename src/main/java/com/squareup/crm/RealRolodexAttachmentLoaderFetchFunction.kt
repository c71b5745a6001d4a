/*
 * Converts a contact-fetch result into the loader's response type for attachments, and is usable
 * as an RxJava Function such as a map step. The constructor captures the request input and paging
 * parameters. apply passes both back unchanged in whichever Success or Error it builds.
 */
package com.squareup.crm

import com.squareup.datafetch.AbstractLoader.PagingParams
import com.squareup.datafetch.AbstractLoader.Response
import com.squareup.datafetch.AbstractLoader.Response.Error
import com.squareup.datafetch.AbstractLoader.Response.Success
import com.squareup.datafetch.LoaderError.ThrowableError
import com.squareup.protos.client.rolodex.Attachment
import com.squareup.protos.client.rolodex.GetContactResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import io.reactivex.functions.Function

/**
 * Maps a [GetContactResponse] result to a loader [Response] holding the contact's attachments.
 */
internal class RealRolodexAttachmentLoaderFetchFunction constructor(
  private val input: String,
  private val pagingParams: PagingParams,
) :
  Function<SuccessOrFailure<GetContactResponse>, Response<String, Attachment>> {

  /**
   * Success takes its attachments from the response's contact. The fourth argument is a constant,
   * where the event mapper passes the response's paging key.
   */
  override fun apply(eventsOrFailure: SuccessOrFailure<GetContactResponse>): Response<String, Attachment> {
    // With no else branch, this when compiles only while HandleSuccess and ShowFailure cover every
    // SuccessOrFailure. A failure's own details are dropped and replaced by a new Throwable with a
    // fixed message.
    return when (eventsOrFailure) {
      is HandleSuccess -> Success(
          input,
          pagingParams,
          eventsOrFailure.response.contact.attachments,
          "")
      is ShowFailure -> Error(
          input,
          pagingParams,
          ThrowableError(Throwable("Request failed.")))
    }
  }
}
