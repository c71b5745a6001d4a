package com.squareup.ui.instantdeposits

import com.squareup.container.BootstrapTreeKey
import com.squareup.instantdeposit.InstrumentChangedProps
import com.squareup.protos.client.bankaccount.BankAccount
import shadow.mortar.MortarScope

/**
 * Launches the instant deposit instrument changed UI for the given [BankAccount].
 *
 * This screen lives under [InstrumentChangedScope].
 */
class InstrumentChangedBootstrapScreen(
  private val bankAccount: BankAccount
) : BootstrapTreeKey() {
  override fun getParentKey(): Any = InstrumentChangedScope

  override fun doRegister(scope: MortarScope) {
    // Only the bank name and account number suffix are passed on as props; nothing else from the
    // BankAccount reaches the workflow.
    InstrumentChangedWorkflowRunner.startNewWorkflow(scope, InstrumentChangedProps(bankAccount.bank_name, bankAccount.account_number_suffix))
  }
}
