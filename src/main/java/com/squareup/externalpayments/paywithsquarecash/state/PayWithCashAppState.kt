/*
 * Closed set of pay-with-Cash-App states: a QR image as raw bytes, a linked buyer's permission, or
 * no QR.
 */
package com.squareup.externalpayments.paywithsquarecash.state

import com.squareup.protos.clientnotifier.service.CashAppBuyerPermission
import okio.ByteString

sealed class PayWithCashAppState {
  data class QrAvailable(val qrImage: ByteString) : PayWithCashAppState()
  data class BuyerLinked(val buyerPermission: CashAppBuyerPermission) : PayWithCashAppState()
  object NoQrAvailable : PayWithCashAppState()
}
