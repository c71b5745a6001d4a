/*
 * Emits SignatureOutput.ExitSignature with the canRetreat flag that render computed; the name only
 * feeds the toString label.
 */
package com.squareup.ui.buyer.signature

import shadow.com.squareup.workflow.WorkflowAction

internal class ExitSignatureAction(private val name: String, private val canRetreat: Boolean) : WorkflowAction {
  override fun apply(updater: WorkflowAction.Updater) {
    updater.setOutput(SignatureOutput.ExitSignature(canRetreat))
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
