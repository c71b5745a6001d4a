/*
 * Declares Retrofit calls for two deposit endpoints, each sent as a POST with a proto request
 * body. Instrument lookups return an AcceptedResponse, while transfer creation returns a custom
 * StandardResponse subclass whose success depends on the response contents.
 */
package com.squareup.balance.core.server.transfers

import com.squareup.protos.deposits.CreateTransferRequest
import com.squareup.protos.deposits.CreateTransferResponse
import com.squareup.protos.deposits.GetEligibleInstrumentsRequest
import com.squareup.protos.deposits.GetEligibleInstrumentsResponse
import com.squareup.server.AcceptedResponse
import com.squareup.server.StandardResponse
import shadow.retrofit2.http.Body
import shadow.retrofit2.http.POST

interface TransfersService {
  @POST("/1.0/deposits/get-eligible-instruments")
  fun getEligibleInstruments(
    @Body request: GetEligibleInstrumentsRequest
  ): @JvmSuppressWildcards AcceptedResponse<GetEligibleInstrumentsResponse>

  /**
   * Returns the nested response type so that callers get the balance-activity success rule defined
   * below.
   */
  @POST("/1.0/deposits/create-transfer")
  fun createTransfer(
    @Body request: CreateTransferRequest
  ): @JvmSuppressWildcards CreateTransferStandardResponse

  /**
   * A transfer counts as successful only when the response carries a balance activity.
   */
  class CreateTransferStandardResponse(
    factory: StandardResponse.Factory<CreateTransferResponse>
  ) : StandardResponse<CreateTransferResponse>(factory) {
    override fun isSuccessful(response: CreateTransferResponse): Boolean = response.balance_activity != null
  }
}
