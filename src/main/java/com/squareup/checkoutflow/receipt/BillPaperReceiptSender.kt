/*
 * Reports whether any receipt printer station is enabled and, if so, whether formal receipts are
 * available, and hands print requests to BuyerFlowReceiptManager with a plain or formal render
 * type.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.payment.PaymentReceipt
import com.squareup.payment.ReceiptForLastPayment
import com.squareup.print.PrintSettings
import com.squareup.print.PrinterStation
import com.squareup.print.PrinterStations
import com.squareup.print.payload.ReceiptPayload
import com.squareup.ui.buyer.receiptlegacy.BuyerFlowReceiptManager
import javax.inject.Inject

/**
 * Prints paper receipts for the last payment.
 */
class BillPaperReceiptSender @Inject constructor(
  private val receiptForLastPayment: ReceiptForLastPayment,
  private val printerStations: PrinterStations,
  private val printSettings: PrintSettings,
  private val buyerFlowReceiptManager: BuyerFlowReceiptManager
) : PaperReceiptSender {
  private val receipt: PaymentReceipt
    get() = receiptForLastPayment.requireReceiptForLastPayment()

  /**
   * Paper counts as supported when any printer station is enabled for the RECEIPTS role.
   */
  override fun supportsPaper(): Boolean =
    printerStations.hasEnabledStationsForAnyRoleIn(PrinterStation.Role.RECEIPTS)

  override fun maybePrintReceipt() {
    // subscribe() with no handlers starts the print and discards the result, so callers get no
    // completion or error signal.
    buyerFlowReceiptManager.maybePrintReceipt(receipt, ReceiptPayload.RenderType.RECEIPT)
        .subscribe()
  }

  override fun supportsFormalPaper(): Boolean {
    // The && short-circuits, so the last-payment receipt is only looked up when a receipt station
    // exists.
    return supportsPaper() && printSettings.isFormalReceiptPrintingAvailable(receipt)
  }

  override fun maybePrintFormalReceipt() {
    buyerFlowReceiptManager.maybePrintReceipt(receipt, ReceiptPayload.RenderType.FORMAL_RECEIPT)
        .subscribe()
  }
}
