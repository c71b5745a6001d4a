/*
 * Rebuilds the WaitingForRetap state around a new AddTenders result while keeping the error
 * message already shown.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingState.WaitingForRetap
import com.squareup.protos.client.bills.AddTendersResponse
import com.squareup.receiving.SuccessOrFailure

private class WaitingForRetapMapper(
  private val state: EmoneyPaymentProcessingState
) : (SuccessOrFailure<AddTendersResponse>) -> WaitingForRetap {
  /**
   * The captured state must be WaitingForRetap; any other state makes the cast throw
   * ClassCastException.
   */
  override fun invoke(
    addTendersResponse: SuccessOrFailure<AddTendersResponse>
  ) = with(state as WaitingForRetap) {
    WaitingForRetap(addTendersResponse, errorMessage)
  }
}
