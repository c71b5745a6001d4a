package com.squareup.checkoutflow.core.networkprocessing

import android.os.Parcelable
import com.squareup.checkoutflow.datamodels.receipt.ReceiptInfo
import kotlinx.android.parcel.Parcelize

/**
 * A wrapper class returned by worker from transmitting authorized request to server
 */
@Parcelize
data class AuthorizationSuccessfulResponse(val paymentId: String, val receiptInfo: ReceiptInfo) :
  NetworkingSuccessfulResponse, Parcelable
