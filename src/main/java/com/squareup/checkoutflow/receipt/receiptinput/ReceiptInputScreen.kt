/*
 * Describes a receipt input screen as immutable data: action bar, merchant image, disclaimer and
 * send-button text, plus a ScreenState that selects email or SMS input and carries the callbacks
 * for sending and exiting.
 */
package com.squareup.checkoutflow.receipt.receiptinput

import com.squareup.merchantimages.WorkflowMerchantImage
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering
import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreenKey

/**
 * Shows the input box and associated text either for SMS or Email.
 */
data class ReceiptInputScreen(
  val actionBarRendering: BuyerNohoActionBarRendering,
  val screenState: ScreenState,
  val merchantImage: WorkflowMerchantImage,
  val disclaimer: TextModel<CharSequence>,
  val sendButtonText: TextModel<CharSequence>
) : V2Screen {

  /**
   * Both subclasses declare the same three fields, so only the subclass type tells email input
   * apart from SMS input.
   */
  sealed class ScreenState {
    abstract val inputHint: TextModel<CharSequence>
    abstract val onSendClicked: (String) -> Unit
    /**
     * The callback takes Unit rather than no arguments, so callers must pass Unit explicitly.
     */
    abstract val onExitInputClicked: (Unit) -> Unit

    data class EmailInput(
      override val inputHint: TextModel<CharSequence>,
      override val onSendClicked: (String) -> Unit,
      override val onExitInputClicked: (Unit) -> Unit
    ) : ScreenState()

    data class SmsInput(
      override val inputHint: TextModel<CharSequence>,
      override val onSendClicked: (String) -> Unit,
      override val onExitInputClicked: (Unit) -> Unit
    ) : ScreenState()
  }

  companion object {

    const val SHOWN = "Shown ReceiptInputScreen"

    /**
     * The key is derived from the class, not from an instance, so every ReceiptInputScreen shares
     * one key whatever its state.
     */
    val KEY = ReceiptInputScreen::class.asLegacyScreenKey()
  }
}
