/*
 * Models the steps of choosing a payment method as a sealed set of states. Every state exposes a
 * SelectMethodState: the base state returns itself, and each other state wraps the
 * SelectMethodState it was entered from, plus any data its step needs. copySelectMethodState swaps
 * that wrapped state and keeps every other field, so a change such as network status can be
 * applied without leaving the current step. Its when has one branch per subclass, so a new
 * subclass must be added there too.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.protos.common.Money

internal sealed class SelectMethodWorkflowState {
  /**
   * Lets callers read the selection data from whichever state is current without matching on the
   * subclass.
   */
  abstract val selectMethodState: SelectMethodState

  /**
   * The base state; because selectMethodState returns this, copySelectMethodState returns the new
   * value directly instead of copying.
   */
  data class SelectMethodState(
    val showSecondaryMethods: Boolean,
    val displayedAmount: Money,
    val isConnectedToNetwork: Boolean,
    val isInOfflineMode: Boolean,
    val completedTendersCount: Int,
    val buyerCheckoutEnabled: Boolean,
    val preAuthTipRequired: Boolean
  ) : SelectMethodWorkflowState() {
    override val selectMethodState: SelectMethodState get() = this
  }

  /**
   * Carries the amount, stored-card instrument token and card label for the charge awaiting
   * confirmation.
   */
  data class ConfirmingChargeCardOnFileState(
    val previousSelectMethodState: SelectMethodState,
    val tenderedAmount: Money,
    val instrumentToken: String,
    val cardNameAndNumber: String
  ) : SelectMethodWorkflowState() {
    override val selectMethodState: SelectMethodState get() = previousSelectMethodState
  }

  data class CancellingBillState(
    val previousSelectMethodState: SelectMethodState
  ) : SelectMethodWorkflowState() {
    override val selectMethodState: SelectMethodState get() = previousSelectMethodState
  }

  data class CancellingBillCheckingPermissionsState(
    val previousSelectMethodState: SelectMethodState
  ) : SelectMethodWorkflowState() {
    override val selectMethodState: SelectMethodState get() = previousSelectMethodState
  }

  data class SplitTenderWarningState(
    val previousSelectMethodState: SelectMethodState
  ) : SelectMethodWorkflowState() {
    override val selectMethodState: SelectMethodState get() = previousSelectMethodState
  }

  /**
   * Keeps tenderedAmount alongside the wrapped state so the cash step has the amount it applies
   * to.
   */
  data class ShowingCashDialogState(
    val previousSelectMethodState: SelectMethodState,
    val tenderedAmount: Money
  ) : SelectMethodWorkflowState() {
    override val selectMethodState: SelectMethodState get() = previousSelectMethodState
  }

  /**
   * Returns this state with its underlying [SelectMethodState] replaced by [selectMethodState],
   * keeping all other fields.
   */
  fun copySelectMethodState(selectMethodState: SelectMethodState) =
    when (this) {
      is SelectMethodState -> selectMethodState
      is ConfirmingChargeCardOnFileState -> copy(previousSelectMethodState = selectMethodState)
      is CancellingBillState -> copy(previousSelectMethodState = selectMethodState)
      is CancellingBillCheckingPermissionsState -> copy(
        previousSelectMethodState = selectMethodState
      )
      is SplitTenderWarningState -> copy(previousSelectMethodState = selectMethodState)
      is ShowingCashDialogState -> copy(previousSelectMethodState = selectMethodState)
    }
}
