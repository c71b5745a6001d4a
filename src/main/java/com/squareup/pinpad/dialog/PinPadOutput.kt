/*
 * Lists the user actions a PIN pad can report; only digit entry carries a value.
 */
package com.squareup.pinpad.dialog

sealed class PinPadOutput {
  data class PinDigitEntered(val digit: Int) : PinPadOutput()
  object PinCleared : PinPadOutput()
  object PinSubmitted : PinPadOutput()
  object PinCanceled : PinPadOutput()
  object PinSkipped : PinPadOutput()
  object PinFocusLost : PinPadOutput()
}
