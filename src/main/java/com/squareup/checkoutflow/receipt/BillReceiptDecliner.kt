/*
 * Tells ReceiptSender that the buyer declined a receipt for the last payment. paymentId is
 * ignored, and the receipt is fetched again on each call.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.payment.PaymentReceipt
import com.squareup.payment.ReceiptForLastPayment
import com.squareup.receipt.ReceiptSender
import javax.inject.Inject

class BillReceiptDecliner @Inject constructor(
  private val receiptForLastPayment: ReceiptForLastPayment,
  private val receiptSender: ReceiptSender
) : ReceiptDecliner {
  /**
   * The getter re-runs requireReceiptForLastPayment on every access.
   */
  private val receipt: PaymentReceipt
    get() = receiptForLastPayment.requireReceiptForLastPayment()

  override fun declineReceipt(paymentId: String?) {
    receiptSender.receiptDeclined(receipt)
  }
}
