/*
 * Maps an AddTenders result, whether success or failure, into the SuccessfulAuthResponseOnly
 * state, carrying over the TMN display request held by the current NoAuthOrReaderResponse state.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingState.ProcessingPayment.NoAuthOrReaderResponse
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingState.ProcessingPayment.SuccessfulAuthResponseOnly
import com.squareup.protos.client.bills.AddTendersResponse
import com.squareup.receiving.SuccessOrFailure

private class SuccessfulAuthResponseOnlyMapper(
  private val state: EmoneyPaymentProcessingState
) : (SuccessOrFailure<AddTendersResponse>) -> SuccessfulAuthResponseOnly {
  /**
   * The captured state must be a NoAuthOrReaderResponse; any other state makes the cast throw
   * ClassCastException when the mapper is invoked, not when it is constructed.
   */
  override fun invoke(
    addTendersResponse: SuccessOrFailure<AddTendersResponse>
  ) = with(state as NoAuthOrReaderResponse) {
    SuccessfulAuthResponseOnly(addTendersResponse, tmnDisplayRequest)
  }
}
