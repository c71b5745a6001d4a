/*
 * Sends the events as one MessageBatch through the Retrofit service, signed with basic credentials
 * from the API key, and maps the outcome to an upload result.
 */
package com.squareup.cdp.internal

import com.squareup.cdp.internal.json.CdpResponse
import com.squareup.cdp.internal.json.MessageBatch
import com.squareup.eventstream.EventBatchUploader
import java.io.IOException
import shadow.okhttp3.Credentials
import shadow.retrofit2.Response

internal class CdpBatchUploader(
  private val service: CdpRetrofitService,
  private val apiKey: String
) : EventBatchUploader {

  override fun upload(events: List<BaseEvent>): EventBatchUploader.Result {
    val batch = MessageBatch(events)
    val credentials = Credentials.basic(apiKey, "")
    val response: Response<CdpResponse>
    try {
      response = service.uploadBatch(credentials, batch).execute()
    } catch (_: IOException) {
      return EventBatchUploader.Result.RETRY
    }

    return if (response.isSuccessful) EventBatchUploader.Result.SUCCESS else EventBatchUploader.Result.FAILURE
  }

}
