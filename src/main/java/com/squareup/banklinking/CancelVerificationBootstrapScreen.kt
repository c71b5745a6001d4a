package com.squareup.banklinking

import com.squareup.container.BootstrapTreeKey
import com.squareup.ui.main.RegisterTreeKey
import shadow.mortar.MortarScope

/**
 * Lives in a [CancelVerificationScope] and starts the workflow for canceling the
 * verification of the bank account identified by [bankAccountToken].
 */
class CancelVerificationBootstrapScreen(
  private val parentKey: RegisterTreeKey,
  private val bankAccountToken: String
) : BootstrapTreeKey() {
  /**
   * The parent is a new CancelVerificationScope wrapping parentKey, so this screen lives inside
   * that scope.
   */
  override fun getParentKey(): Any {
    return CancelVerificationScope(parentKey)
  }

  /**
   * Starts a new workflow whose props carry only the account token.
   */
  override fun doRegister(scope: MortarScope) {
    CancelVerificationWorkflowRunner.startNewWorkflow(
        scope,
        CancelVerificationProps(bankAccountToken)
    )
  }
}
