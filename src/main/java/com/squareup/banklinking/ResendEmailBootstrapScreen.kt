/*
 * Bootstraps the resend-email flow. The key's parent is a ResendEmailScope wrapping the given
 * register key. Registering it starts the resend-email workflow with props carrying the bank
 * account token.
 */
package com.squareup.banklinking

import com.squareup.container.BootstrapTreeKey
import com.squareup.ui.main.RegisterTreeKey
import shadow.mortar.MortarScope

/**
 * Used to start the resend email workflow.
 */
class ResendEmailBootstrapScreen(
  private val registerKey: RegisterTreeKey,
  private val bankAccountToken: String
) : BootstrapTreeKey() {

  override fun getParentKey(): Any = ResendEmailScope(registerKey)

  override fun doRegister(scope: MortarScope) {
    ResendEmailWorkflowRunner.startNewWorkflow(scope, ResendEmailProps(bankAccountToken))
  }
}
