/*
 * Pairs collect-cash dialog data with its workflow input in a Screen keyed by
 * ConfirmCollectCashDialog.KEY, the same Screen type that ConfirmCollectCashDialogFactory reads.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.WorkflowInput

internal fun ConfirmCollectCashDialogScreen(
  screenData: ConfirmCollectCashDialog.ScreenData,
  workflow: WorkflowInput<ConfirmCollectCashDialog.Event>
): Screen<ConfirmCollectCashDialog.ScreenData, ConfirmCollectCashDialog.Event> {
  return Screen(ConfirmCollectCashDialog.KEY, screenData, workflow)
}
