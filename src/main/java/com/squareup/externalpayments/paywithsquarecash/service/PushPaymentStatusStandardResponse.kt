/*
 * Response wrapper for the push-payment status call whose success test reads the returned status
 * field; any state other than READY is not successful.
 */
package com.squareup.externalpayments.paywithsquarecash.service

import com.squareup.protos.clientnotifier.service.PushPaymentStatusResponse
import com.squareup.protos.clientnotifier.service.PushPaymentStatusState
import com.squareup.server.StandardResponse

class PushPaymentStatusStandardResponse(
  factory: StandardResponse.Factory<PushPaymentStatusResponse>
) : StandardResponse<PushPaymentStatusResponse>(factory) {

  override fun isSuccessful(response: PushPaymentStatusResponse): Boolean {
    return response.status == PushPaymentStatusState.READY
  }
}
