/*
 * Emits SignatureOutput.SubmitSignature; render wires it only when the card is manual or a
 * signature exists.
 */
package com.squareup.ui.buyer.signature

import shadow.com.squareup.workflow.WorkflowAction

internal class SubmitSignatureAction(private val name: String) : WorkflowAction {
  override fun apply(updater: WorkflowAction.Updater) {
    updater.setOutput(SignatureOutput.SubmitSignature)
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
