/*
 * Emits SignatureOutput.SetTip with the money and percentage built by setTip or setCustomTip in
 * RealSignatureWorkflow; the name only labels toString.
 */
package com.squareup.ui.buyer.signature

import com.squareup.protos.common.Money
import com.squareup.util.Percentage
import shadow.com.squareup.workflow.WorkflowAction

internal class SetTipAction(
  private val name: String,
  private val tipMoney: Money,
  private val percentage: Percentage
) : WorkflowAction {
  override fun apply(updater: WorkflowAction.Updater) {
    updater.setOutput(SignatureOutput.SetTip(tipMoney, percentage))
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
