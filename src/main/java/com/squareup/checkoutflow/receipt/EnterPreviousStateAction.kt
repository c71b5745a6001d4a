/*
 * Leaves an InvalidInputState by restoring the InputState it wrapped, reversing the step made by
 * EnterInvalidInputStateAction; the state is replaced and no output is emitted.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState.InvalidInputState
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class EnterPreviousStateAction(
  private val name: String,
  private val screenState: InvalidInputState
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    nextState = ReceiptState(screenState.previousInputState)
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
