/*
 * Wraps PushPaymentService so callers pass only a transaction ID. Each method builds the request
 * message with that ID, makes the call, and turns the returned wrapper into a Single of
 * SuccessOrFailure.
 */
package com.squareup.externalpayments.paywithsquarecash.service

import com.squareup.protos.client.push.GetBuyerAuthUrlRequest
import com.squareup.protos.client.push.GetBuyerAuthUrlResponse
import com.squareup.protos.clientnotifier.service.PushPaymentStatusRequest
import com.squareup.protos.clientnotifier.service.PushPaymentStatusResponse
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.Single
import javax.inject.Inject

class PushPaymentServiceHelper @Inject constructor(
  private val pushPaymentService: PushPaymentService,
) {
  fun getBuyerAuthUrl(transactionId: String): Single<SuccessOrFailure<GetBuyerAuthUrlResponse>> =
    pushPaymentService
      .getBuyerAuthUrl(
        GetBuyerAuthUrlRequest.Builder()
          .transaction_id(transactionId)
          .build()
      )
      .successOrFailure()

  /**
   * For this call, the outcome depends on PushPaymentStatusStandardResponse, whose isSuccessful
   * check accepts only a READY status.
   */
  fun pushPaymentStatus(transactionId: String): Single<SuccessOrFailure<PushPaymentStatusResponse>> =
    pushPaymentService
      .pushPaymentStatus(
        PushPaymentStatusRequest.Builder()
          .transaction_id(transactionId)
          .build()
      )
      .successOrFailure()
}
