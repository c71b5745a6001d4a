/*
 * Prepares the tender being edited on the transaction, then hands payment completion to
 * TenderCompleter. Each payment method first shapes the tender in edit, for example by replacing a
 * smart card tender or an existing base tender when the bill is split. It then calls the
 * completer, which acts on that prepared state. For card on file, the instrument tender must be
 * created before its instrument is set, because requireInstrumentTender reads the tender just put
 * into edit.
 */
package com.squareup.tenderpayment

import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowEvent
import com.squareup.payment.SwedishRounding
import com.squareup.payment.TenderInEdit
import com.squareup.payment.Transaction
import com.squareup.payment.tender.TenderFactory
import com.squareup.protos.client.bills.CancelBillRequest
import com.squareup.protos.common.Money
import javax.inject.Inject

class TenderServices @Inject constructor(
    private val completer: TenderCompleter,
    private val tenderFactory: TenderFactory,
    private val tenderInEdit: TenderInEdit,
    private val transaction: Transaction
) {

  fun cancelPaymentFlow(): TenderCompleter.CancelPaymentResult =
    completer.cancelPaymentFlow(CancelBillRequest.CancelBillType.CANCEL_BILL_HUMAN_INITIATED)

  /**
   * Does nothing unless the bill is split; in that case the tender in edit becomes an other tender
   * of the event's type for the given amount.
   */
  fun recordCardPayment(
    event: SelectMethodWorkflowEvent.OnRecordPaymentEvent,
    tenderAmount: Money
  ) {
    if (transaction.hasSplitTenderBillPayment()) {
      if (tenderInEdit.isSmartCardTender) {
        tenderInEdit.clearSmartCardTender()
      }
      tenderInEdit.editTender(tenderFactory.createOther(event.otherTenderType, null, tenderAmount))
    }
  }

  fun chargeCardOnFile(
    chargeCardOnFileEvent: SelectMethodWorkflowEvent.OnTenderReceivedEvent.OnChargeCardOnFileEvent,
    splitTenderAmount: Money?
  ): TenderCompleter.CompleteTenderResult {
    val instrumentDetails = transaction.getInstrumentDetails(chargeCardOnFileEvent.instrumentToken)
    if (transaction.hasSplitTenderBillPayment()) {
      // The amount must be non-null whenever a split-tender bill payment exists, because !! throws
      // otherwise.
      createCardOnFileInstrumentTender(splitTenderAmount!!)
      tenderInEdit.requireInstrumentTender()
          .setInstrument(instrumentDetails)
    }
    return completer.chargeCardOnFile(instrumentDetails)
  }

  fun payQuickCashSplitTender(tenderedAmount: Money): TenderCompleter.CompleteTenderResult {
    val tenderAmountDue = transaction.getTenderAmountDue()

    if (tenderInEdit.isSmartCardTender) {
      tenderInEdit.clearSmartCardTender()
    }

    // The cash tender is built from the rounded amount due, while the completer still receives the
    // tendered amount unchanged.
    val amount = SwedishRounding.apply(tenderAmountDue)
    tenderInEdit.editTender(tenderFactory.createCash(amount, amount))
    return completer.payCashTender(tenderedAmount)
  }

  fun payCashTender(tenderedAmount: Money): TenderCompleter.CompleteTenderResult =
    completer.payCashTender(tenderedAmount)

  fun createCardOnFileInstrumentTender(splitTenderAmount: Money) {
    if (tenderInEdit.isEditingTender) {
      tenderInEdit.clearBaseTender()
    }

    val tender = tenderFactory.createInstrument()
    tender.setAmount(splitTenderAmount)
    tenderInEdit.editTender(tender)

    if (transaction.hasCustomer()) {
      tenderInEdit.contact = transaction.customerContact
    }
  }
}
