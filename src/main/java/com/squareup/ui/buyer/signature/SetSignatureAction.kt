/*
 * Forwards a signature from the screen's onSignatureChanged callback to the parent as
 * SignatureOutput.SetSignature; the name only labels toString.
 */
package com.squareup.ui.buyer.signature

import com.squareup.signature.SignatureAsJson
import shadow.com.squareup.workflow.WorkflowAction

internal class SetSignatureAction(
  private val name: String,
  private val signature: SignatureAsJson
) : WorkflowAction {
  override fun apply(updater: WorkflowAction.Updater) {
    updater.setOutput(SignatureOutput.SetSignature(signature))
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
