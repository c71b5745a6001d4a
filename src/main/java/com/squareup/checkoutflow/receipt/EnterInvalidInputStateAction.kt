/*
 * Replaces the receipt state with an InvalidInputState that wraps the current InputState, so the
 * earlier input can be restored later; no output is emitted.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState.InputState
import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState.InvalidInputState
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class EnterInvalidInputStateAction(
  private val name: String,
  private val inputState: InputState
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    nextState = ReceiptState(InvalidInputState(inputState))
  }

  override fun toString(): String {
    // The instance's hash code is appended so that two actions with the same name can be told
    // apart in logs.
    return "WorkflowAction($name)@${hashCode()}"
  }
}
