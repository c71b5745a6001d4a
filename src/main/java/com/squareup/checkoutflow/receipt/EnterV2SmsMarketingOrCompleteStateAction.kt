/*
 * Moves the receipt workflow into SmsMarketingState for any receipt selection. The Accept-Language
 * value is derived from the buyer's locale in the props, and the given SMS marketing config is
 * carried along.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig.SmsMarketingEnabled
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection
import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState.SmsMarketingState
import com.squareup.util.Locales
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Matches the V1 action except that the selection may be any ReceiptSelection, not only a
 * DigitalReceipt.
 */
internal class EnterV2SmsMarketingOrCompleteStateAction(
  private val name: String,
  private val receiptSelection: ReceiptSelection,
  private val props: ReceiptProps,
  private val smsMarketingConfig: SmsMarketingConfig
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    // Precondition: smsMarketingConfig must be SmsMarketingEnabled. For any other config, the cast
    // throws ClassCastException when the action is applied, before the state is replaced.
    nextState = ReceiptState(
        SmsMarketingState(
            receiptSelection = receiptSelection,
            acceptLanguage = Locales.getAcceptLanguage(props.buyerLocale),
            smsMarketingConfig = smsMarketingConfig as SmsMarketingEnabled
        )
    )
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
