/*
 * Declares the single upload endpoint: a message batch is POSTed to v1/batch relative to the
 * Retrofit base URL, with the Authorization header value supplied by the caller.
 */
package com.squareup.cdp.internal

import com.squareup.cdp.internal.json.CdpResponse
import com.squareup.cdp.internal.json.MessageBatch
import shadow.retrofit2.Call
import shadow.retrofit2.http.Body
import shadow.retrofit2.http.Header
import shadow.retrofit2.http.POST

/**
 * A Retrofit service that handles requests for CDP.
 */
internal interface CdpRetrofitService {
  @POST("v1/batch")
  fun uploadBatch(
    @Header("Authorization") authorization: String,
    @Body batch: MessageBatch
  ): Call<CdpResponse>
}
