/*
 * Center icon choices: spinner, blinking tap icon, or static tap icon with error flag.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

private sealed class CenterIconState {
  object Spinner : CenterIconState()
  object BlinkingTapIcon : CenterIconState()
  data class StaticTapIcon(val showError: Boolean) : CenterIconState()
}
