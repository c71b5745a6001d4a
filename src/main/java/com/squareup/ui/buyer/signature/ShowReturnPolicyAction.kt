/*
 * Emits SignatureOutput.ShowReturnPolicy with the localized title and policy text gathered by
 * render's return-policy click handler; the name only labels toString.
 */
package com.squareup.ui.buyer.signature

import shadow.com.squareup.workflow.WorkflowAction

internal class ShowReturnPolicyAction(
  private val name: String,
  private val title: String,
  private val returnPolicy: String
) : WorkflowAction {
  override fun apply(updater: WorkflowAction.Updater) {
    updater.setOutput(SignatureOutput.ShowReturnPolicy(title, returnPolicy))
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
