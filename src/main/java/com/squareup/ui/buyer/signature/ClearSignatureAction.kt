/*
 * Emits SignatureOutput.ClearSignature to the parent when applied; the name appears only in the
 * toString label.
 */
package com.squareup.ui.buyer.signature

import shadow.com.squareup.workflow.WorkflowAction

internal class ClearSignatureAction(private val name: String) : WorkflowAction {
  override fun apply(updater: WorkflowAction.Updater) {
    updater.setOutput(SignatureOutput.ClearSignature)
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
