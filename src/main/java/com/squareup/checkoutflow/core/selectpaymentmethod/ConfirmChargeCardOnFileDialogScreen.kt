/*
 * Wraps the charge-card-on-file dialog data and its event input in a Screen tagged with
 * ConfirmChargeCardOnFileDialog.KEY. The key's type parameters fix the Screen's data and event
 * types.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.WorkflowInput

internal fun ConfirmChargeCardOnFileDialogScreen(
  screenData: ConfirmChargeCardOnFileDialog.ScreenData,
  workflow: WorkflowInput<ConfirmChargeCardOnFileDialog.Event>
): Screen<ConfirmChargeCardOnFileDialog.ScreenData, ConfirmChargeCardOnFileDialog.Event> {
  return Screen(ConfirmChargeCardOnFileDialog.KEY, screenData, workflow)
}
