/*
 * Sends SMS and email receipts for the last payment by delegating to ReceiptSender. Every method
 * ignores paymentId and fetches the receipt again through the receipt property. The by-id variants
 * also ignore the id, send to the receipt's default destination and report true.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.payment.PaymentReceipt
import com.squareup.payment.ReceiptForLastPayment
import com.squareup.receipt.ReceiptSender
import javax.inject.Inject

class BillDigitalReceiptSender @Inject constructor(
  private val receiptForLastPayment: ReceiptForLastPayment,
  private val receiptSender: ReceiptSender
) : DigitalReceiptSender {
  /**
   * This is a getter, so each access calls requireReceiptForLastPayment. The receipt is therefore
   * resolved at send time, not when this object is built.
   */
  private val receipt: PaymentReceipt
    get() = receiptForLastPayment.requireReceiptForLastPayment()

  override fun trySendSmsReceipt(
    paymentId: String?,
    phoneNumber: String
  ): Boolean {
    return receiptSender.trySendSmsReceipt(receipt, phoneNumber)
  }

  override fun trySendSmsReceiptById(
    paymentId: String?,
    phoneId: String
  ): Boolean {
    // phoneId is never read. The receipt goes to the default SMS destination, and the result is
    // always true regardless of what the sender does.
    receiptSender.sendSmsReceiptToDefault(receipt)
    return true
  }

  override fun trySendEmailReceipt(
    paymentId: String?,
    emailAddress: String
  ): Boolean {
    return receiptSender.trySendEmailReceipt(receipt, emailAddress)
  }

  override fun trySendEmailReceiptById(
    paymentId: String?,
    emailId: String
  ): Boolean {
    // emailId is never read, and the default email destination is used with an unconditional true
    // result.
    receiptSender.sendEmailReceiptToDefault(receipt)
    return true
  }
}
