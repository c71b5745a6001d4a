/*
 * Emits SignatureOutput.ClearTip to the parent when applied; the name appears only in the toString
 * label with the hash code.
 */
package com.squareup.ui.buyer.signature

import shadow.com.squareup.workflow.WorkflowAction

internal class ClearTipAction(private val name: String) : WorkflowAction {
  override fun apply(updater: WorkflowAction.Updater) {
    updater.setOutput(SignatureOutput.ClearTip)
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
