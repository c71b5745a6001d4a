/*
 * Retrofit interface that posts a CaptureTendersRequest to the bill capture-tenders endpoint, asks
 * for a protobuf reply, and wraps CaptureTendersResponse in a StatusResponse.
 */
package com.squareup.server.tenders

import com.squareup.protos.client.bills.CaptureTendersRequest
import com.squareup.protos.client.bills.CaptureTendersResponse
import com.squareup.server.StatusResponse
import shadow.retrofit2.http.Body
import shadow.retrofit2.http.Headers
import shadow.retrofit2.http.POST

interface CaptureTenderService {
  @Headers("Accept: application/x-protobuf")
  @POST("/1.0/bills/capture-tenders")
  fun captureTenders(
    @Body request: CaptureTendersRequest
  ): StatusResponse<CaptureTendersResponse>
}
