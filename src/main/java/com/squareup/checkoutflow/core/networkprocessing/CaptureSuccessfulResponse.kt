package com.squareup.checkoutflow.core.networkprocessing

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A wrapper class returned by worker from transmitting captured request to server
 * Will contain response from server upon request, since captures do not immediately process
 * the response from the server during request as is done during authorization,
 * CaptureProcessingDataWorkflow does not have to surface any data.
 */
@Parcelize
internal object CaptureSuccessfulResponse : NetworkingSuccessfulResponse, Parcelable
