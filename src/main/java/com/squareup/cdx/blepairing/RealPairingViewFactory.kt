/*
 * Builds the view factory for pairing from the pairing layout runner, the spinner, connect
 * confirmation and connect failure dialogs, and the help layout runner.
 */
package com.squareup.cdx.blepairing

import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import javax.inject.Inject

class RealPairingViewFactory @Inject constructor(
  pairingLayoutRunnerFactory: PairingLayoutRunner.Factory
) : AbstractWorkflowViewFactory(
  PairingLayoutRunner.Binding(pairingLayoutRunnerFactory),
  ProgressSpinnerDialogFactory.Binding,
  ConnectConfirmationDialogFactory.Binding,
  ConnectFailureDialogFactory.Binding,
  PairingHelpLayoutRunner
), PairingViewFactory
