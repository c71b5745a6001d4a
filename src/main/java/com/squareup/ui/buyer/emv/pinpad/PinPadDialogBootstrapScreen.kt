/*
 * Starts the PIN pad workflow: registering this key, under the EMV scope, in a Mortar scope runs
 * the PinPadWorkflowRunner from that scope with the given props.
 */
package com.squareup.ui.buyer.emv.pinpad

import com.squareup.container.BootstrapTreeKey
import com.squareup.pinpad.dialog.PinPadProps
import com.squareup.pinpad.dialog.PinPadWorkflowRunner
import com.squareup.ui.buyer.emv.EmvScope
import shadow.mortar.MortarScope

class PinPadDialogBootstrapScreen(
  parentKey: EmvScope,
  private val pinPadProps: PinPadProps
) : BootstrapTreeKey() {

  override val parentKey: Any = parentKey

  override fun doRegister(scope: MortarScope) {
    PinPadWorkflowRunner.get(scope).startWorkflow(pinPadProps)
  }
}
