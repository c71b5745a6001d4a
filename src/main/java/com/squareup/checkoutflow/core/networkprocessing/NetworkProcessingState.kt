package com.squareup.checkoutflow.core.networkprocessing

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The class describing the current state of the NetworkProcessing workflow.
 */
internal sealed class NetworkProcessingState<T : NetworkingSuccessfulResponse> : Parcelable {

  /**
   * A class rather than an object, since Kotlin objects cannot take the type parameter T.
   */
  @Parcelize class Processing<T : NetworkingSuccessfulResponse>() : NetworkProcessingState<T>()
  @Parcelize data class Success<T : NetworkingSuccessfulResponse>(
    val successfulResponse: T
  ) : NetworkProcessingState<T>()
}
