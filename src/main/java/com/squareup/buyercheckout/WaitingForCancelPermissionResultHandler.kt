/*
 * Resolves the cancel-permission request: when it is granted, the action stored in the waiting
 * state runs, and when it is cancelled, the state that was active before asking is restored. Both
 * branches require nextState to still be WaitingForCancelPermission when applied and throw
 * otherwise.
 */
package com.squareup.buyercheckout

import com.squareup.permissionworkflow.PermissionRequestOutput
import com.squareup.tenderpayment.TenderPaymentOutput
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.applyTo

internal class WaitingForCancelPermissionResultHandler(
  private val workflow: RealBuyerCheckoutWorkflow
) : (PermissionRequestOutput) -> WorkflowAction<BuyerCheckoutState, TenderPaymentOutput> {

  override fun invoke(
    result: PermissionRequestOutput
  ): WorkflowAction<BuyerCheckoutState, TenderPaymentOutput> {
    return when (result) {
      is PermissionRequestOutput.Success -> action {
        val permissionRequestState = nextState
        check(permissionRequestState is BuyerCheckoutState.WaitingForCancelPermission) {
          "PermissionRequestOutput.Success expected to be in " +
              "${BuyerCheckoutState.WaitingForCancelPermission::class}, but was $permissionRequestState"
        }
        // A stored analytics event, if there is one, is logged only once permission is granted.
        permissionRequestState.log?.let(workflow.analytics::logEvent)

        // The stored action is applied to the waiting state on its own, then its resulting state
        // and any output are copied into this action, so the two steps land as one update.
        val (newState, output) = permissionRequestState.ifGrantedAction.applyTo(permissionRequestState)
        nextState = newState
        if (output != null) setOutput(output)
      }
      is PermissionRequestOutput.Cancelled -> action {
        val permissionRequestState = nextState
        check(permissionRequestState is BuyerCheckoutState.WaitingForCancelPermission) {
          "PermissionRequestOutput.Cancelled expected to be in " +
              "${BuyerCheckoutState.WaitingForCancelPermission::class}, but was $permissionRequestState"
        }
        nextState = permissionRequestState.fromState
      }
    }
  }
}
