/*
 * Drives a view that shows a spinner under a buyer action bar. Construction adds one spinner glyph
 * to the glyph container, and each showRendering call then disables back and updates the bar from
 * the screen. Instances come only from Factory.create, since the constructor is private.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing.receiptsmsmarketingspinner

import android.view.View
import android.view.ViewGroup
import com.squareup.marin.widgets.MarinSpinnerGlyph
import com.squareup.sdk.reader.api.R
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.util.Views
import javax.inject.Inject
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class ReceiptSmsMarketingSpinnerLayoutRunner private constructor(
  private val view: View
) : LayoutRunner<ReceiptSmsMarketingSpinnerScreen> {

  private val buyerActionBar: BuyerNohoActionBar =
      Views.findById<BuyerNohoActionBar>(view, R.id.buyer_action_bar)

  init {
    val glyphContainer = Views.findById<View>(view, R.id.glyph_container) as ViewGroup
    // Inflated without a parent, so the addView call below attaches it, once per runner.
    val glyph = View.inflate(view.context, R.layout.auth_spinner_glyph, null) as MarinSpinnerGlyph
    glyphContainer.addView(glyph)
  }

  override fun showRendering(
    rendering: ReceiptSmsMarketingSpinnerScreen,
    containerHints: ContainerHints
  ) {
    // An empty handler, set again on every rendering, makes back presses do nothing on this
    // screen.
    view.setBackHandler { /* No back allowed */ }
    buyerActionBar.updateRendering(rendering.actionBarRendering)
  }

  class Factory @Inject constructor() {
    fun create(view: View): ReceiptSmsMarketingSpinnerLayoutRunner {
      return ReceiptSmsMarketingSpinnerLayoutRunner(view)
    }
  }
}
