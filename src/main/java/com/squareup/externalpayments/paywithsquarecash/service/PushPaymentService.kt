/*
 * Retrofit interface for two POST calls; each method sends its request message as the body and
 * returns a wrapper type instead of the bare response message.
 */
package com.squareup.externalpayments.paywithsquarecash.service

import com.squareup.protos.client.push.GetBuyerAuthUrlRequest
import com.squareup.protos.client.push.GetBuyerAuthUrlResponse
import com.squareup.protos.clientnotifier.service.PushPaymentStatusRequest
import com.squareup.server.StatusResponse
import shadow.retrofit2.http.Body
import shadow.retrofit2.http.POST

interface PushPaymentService {
  @POST("/1.0/paywithcash/get-buyer-auth-url")
  fun getBuyerAuthUrl(
    @Body request: GetBuyerAuthUrlRequest
  ): StatusResponse<GetBuyerAuthUrlResponse>

  /**
   * The wrapper type here applies its own success test, which accepts only a READY status.
   */
  @POST("/1.0/clientnotifier/push-payment-status")
  fun pushPaymentStatus(
    @Body request: PushPaymentStatusRequest
  ): PushPaymentStatusStandardResponse
}
