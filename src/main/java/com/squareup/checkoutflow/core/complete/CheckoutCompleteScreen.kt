/*
 * Holds what a finished checkout screen needs to render: action bar, glyph, merchant image, and
 * two sealed states that either turn a feature off or carry its callback. The companion builds a
 * legacy screen key for finding this screen among container tree keys.
 */
package com.squareup.checkoutflow.core.complete

import com.squareup.container.ContainerTreeKey
import com.squareup.container.WorkflowTreeKey
import com.squareup.merchantimages.WorkflowMerchantImage
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreenKey

data class CheckoutCompleteScreen(
  val actionBarRendering: BuyerNohoActionBar.BuyerNohoActionBarRendering,
  val glyphData: CheckoutCompleteProps.GlyphData,
  val merchantImage: WorkflowMerchantImage,
  val buyerLanguageState: BuyerLanguageState,
  val clickAnywhereState: ClickAnywhereState
) : V2Screen {
  /**
   * Hidden shows no language button, while Showing supplies the button label and the callback to
   * run on selection.
   */
  sealed class BuyerLanguageState {
    object Hidden : BuyerLanguageState()

    data class Showing(
      val buttonText: TextModel<CharSequence>,
      val onBuyerLanguageSelected: () -> Unit
    ) : BuyerLanguageState()
  }

  sealed class ClickAnywhereState {
    /**
     * Only Enabled carries a finish callback for clicks anywhere on the screen.
     */
    data class Enabled(val onScreenClickedToFinish: () -> Unit) : ClickAnywhereState()

    object Disabled : ClickAnywhereState()
  }

  companion object {
    const val SHOWN = "Shown CheckoutCompleteScreen"

    @JvmStatic val KEY = CheckoutCompleteScreen::class.asLegacyScreenKey()

    /**
     * A key that is not a WorkflowTreeKey fails the safe cast, becomes null and so yields false.
     */
    @JvmStatic fun isCheckoutCompleteScreen(key: ContainerTreeKey): Boolean =
        (key as? WorkflowTreeKey)?.screenKey == KEY
  }
}
