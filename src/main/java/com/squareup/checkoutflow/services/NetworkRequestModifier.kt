/*
 * Maps each of three bill request protos to its matching params holder; implementations must also
 * be Parcelable.
 */
package com.squareup.checkoutflow.services

import android.os.Parcelable
import com.squareup.protos.client.bills.AddTendersRequest
import com.squareup.protos.client.bills.CaptureTendersRequest
import com.squareup.protos.client.bills.CompleteBillRequest

/**
 * Generates the network request params.
 */
interface NetworkRequestModifier : Parcelable {

  /**
   * The returned holder's featureDetails may be null, as its type allows.
   */
  fun addTenderRequestParams(request: AddTendersRequest): AddTendersParams
  fun captureTendersRequestParams(request: CaptureTendersRequest): CaptureTendersParams
  fun completeBillRequestParams(request: CompleteBillRequest): CompleteBillParams
}
