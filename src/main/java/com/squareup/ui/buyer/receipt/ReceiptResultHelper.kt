/*
 * Closes out a receipt for a payment. It records one reason why no loyalty stars were given and
 * ends transaction metrics for completed payments. On finish, it marks the email and loyalty
 * helper as finishing and logs checkout completion for complete payments. It also queues a
 * contact-attach task when adding customers to a sale is enabled.
 */
package com.squareup.ui.buyer.receipt

import com.squareup.checkoutflow.datamodels.analytics.CheckoutflowAnalytics
import com.squareup.crm.CustomerManagementSettings
import com.squareup.log.CheckoutInformationEventLogger
import com.squareup.log.fastcheckout.CheckoutInformationEvent
import com.squareup.loyalty.LoyaltySettings
import com.squareup.payment.OfflineModeMonitor
import com.squareup.payment.PaymentReceipt
import com.squareup.protos.client.bills.Tender
import com.squareup.ui.buyer.receiptlegacy.ReceiptEmailAndLoyaltyHelper
import com.squareup.ui.main.TransactionMetrics
import javax.inject.Inject

class ReceiptResultHelper @Inject constructor(
  private val offlineMode: OfflineModeMonitor,
  private val loyaltySettings: LoyaltySettings,
  private val emailAndLoyaltyRunner: ReceiptEmailAndLoyaltyHelper,
  private val transactionMetrics: TransactionMetrics,
  private val checkoutInformationEventLogger: CheckoutInformationEventLogger,
  private val customerManagementSettings: CustomerManagementSettings
) {
  fun checkAndEnqueueMissedOpportunity() {
    // Branches are tried in order, so offline mode wins even with loyalty screens on. Offline logs
    // OFFLINE_MODE, online with screens enabled logs RETURNED_FROM_RECEIPT_SCREEN, and anything
    // else logs CLIENT_DISABLED_LOYALTY.
    when {
      offlineMode.isInOfflineMode -> {
        emailAndLoyaltyRunner.logMissedLoyalty(
          Tender.LoyaltyDetails.ReasonForNoStars.OFFLINE_MODE
        )
      }
      loyaltySettings.isLoyaltyScreensEnabled -> {
        emailAndLoyaltyRunner.logMissedLoyalty(
          Tender.LoyaltyDetails.ReasonForNoStars.RETURNED_FROM_RECEIPT_SCREEN
        )
      }
      else -> {
        emailAndLoyaltyRunner.logMissedLoyalty(
          Tender.LoyaltyDetails.ReasonForNoStars.CLIENT_DISABLED_LOYALTY
        )
      }
    }
  }

  fun endTransaction(
    isPaymentComplete: Boolean,
    uniqueKey: String
  ) {
    if (isPaymentComplete) transactionMetrics.endTransaction(uniqueKey)
  }

  fun finish(receipt: PaymentReceipt) {
    // This runs first and unconditionally, even when the payment is incomplete.
    emailAndLoyaltyRunner.setIsFinishing()

    val payment = receipt.payment
    if (payment.isComplete) {
      val methodForLogging = payment.tenderTypeForLogging
      val billServerId = payment.billId.server_id

      checkoutInformationEventLogger.finishCheckout(
        methodForLogging,
        billServerId,
        false,
        CheckoutflowAnalytics.ChosenApi.Bills
      )
    }

    // This check is independent of completion, so the task may be queued for an incomplete
    // payment.
    if (customerManagementSettings.isAddCustomerToSaleEnabled) {
      receipt.payment.enqueueAttachContactTask()
    }
  }
}
