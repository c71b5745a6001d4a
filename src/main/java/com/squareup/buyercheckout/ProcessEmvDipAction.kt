/*
 * Emits the output for an EMV dip, chosen by whether the transaction has a split-tender bill
 * payment; the state is not changed.
 */
package com.squareup.buyercheckout

import com.squareup.cardreader.CardReaderInfo
import com.squareup.tenderpayment.TenderPaymentOutput
import shadow.com.squareup.workflow.WorkflowAction

class ProcessEmvDipAction(
  private val name: String,
  private val workflow: RealBuyerCheckoutWorkflow,
  private val cardReaderInfo: CardReaderInfo
) : WorkflowAction<BuyerCheckoutState, TenderPaymentOutput> {
  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"

  override fun WorkflowAction.Updater<BuyerCheckoutState, TenderPaymentOutput>.apply() {
    setOutput(
        when {
          // For split tender, the reader info is written onto the smart card tender in edit, and
          // the output then depends on whether that tender already has a tip.
          workflow.transaction.hasSplitTenderBillPayment() -> {
            workflow.tenderInEdit.requireSmartCardTender().cardReaderInfo = cardReaderInfo
            if (workflow.tenderInEdit.requireSmartCardTender().tip != null) {
              TenderPaymentOutput.ProcessSplitTenderEmvDipWithTipApplied(cardReaderInfo)
            } else {
              TenderPaymentOutput.ProcessSplitTenderEmvDip
            }
          }
          else -> TenderPaymentOutput.ProcessSingleTenderEmvDip(cardReaderInfo)
        }
    )
  }
}
