/*
 * Models the requests that can start a payment interaction: an EMV request with transaction type,
 * time and amount, a TMN request keyed by brand and transaction id, or a name-off-dip request
 * carrying no data.
 */
package com.squareup.cdx.payment

import com.squareup.cardreader.TmnBrandId
import com.squareup.cardreader.TmnRequestType

sealed class PaymentInteractionRequest {
  data class EmvPaymentInteraction(
    val transactionType: TransactionType,
    val currentTimeMillis: Long,
    val amountAuthorized: Long
  ) : PaymentInteractionRequest() {

    enum class TransactionType {
      Payment, Refund
    }
  }

  data class TmnPaymentInteraction(
    val requestType: TmnRequestType,
    val brandId: TmnBrandId,
    val transactionId: String,
    val amountAuthorized: Long
  ) : PaymentInteractionRequest()

  object NameOffDipInteraction : PaymentInteractionRequest()
}
