/*
 * Contract for sending SMS or email receipts, either to a directly entered phone number or email
 * address or to a destination given by id. Each method returns a Boolean result.
 */
package com.squareup.checkoutflow.receipt

interface DigitalReceiptSender {
  fun trySendSmsReceipt(
    paymentId: String?,
    phoneNumber: String
  ): Boolean

  fun trySendSmsReceiptById(
    paymentId: String?,
    phoneId: String
  ): Boolean

  fun trySendEmailReceipt(
    paymentId: String?,
    emailAddress: String
  ): Boolean

  fun trySendEmailReceiptById(
    paymentId: String?,
    emailId: String
  ): Boolean
}
