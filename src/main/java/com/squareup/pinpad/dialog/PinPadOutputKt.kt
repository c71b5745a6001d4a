/*
 * Turns PIN pad outputs into calls on a PIN listener, so the dialog's sealed events reach the
 * presenter's callbacks.
 */
@file:JvmName("PinPadOutputKt")

package com.squareup.pinpad.dialog

import com.squareup.ui.buyer.emv.pinpad.PinPresenter

/** Forwards [output] to the matching callback of this [PinPresenter.PinListener]. */
fun PinPresenter.PinListener.handleOutput(output: PinPadOutput) {
  // Each output leads to exactly one listener call, and the entered digit is passed through
  // unchanged.
  when (output) {
    is PinPadOutput.PinDigitEntered -> onPinEntered(output.digit)
    is PinPadOutput.PinCleared -> onClear()
    is PinPadOutput.PinSubmitted -> onSubmit()
    is PinPadOutput.PinCanceled -> onCancel()
    is PinPadOutput.PinSkipped -> onSkip()
    is PinPadOutput.PinFocusLost -> onFocusLost()
  }
}
