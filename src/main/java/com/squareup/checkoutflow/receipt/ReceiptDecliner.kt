package com.squareup.checkoutflow.receipt

interface ReceiptDecliner {
  /**
   * A receipt has been declined.
   */
  fun declineReceipt(paymentId: String?)
}
