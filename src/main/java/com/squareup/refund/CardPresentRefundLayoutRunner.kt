/*
 * Shows the card-present refund screen: the companion object ties the contactless_cp_refund_view
 * layout to CardPresentRefundScreen and builds a runner for each inflated view. The runner finds
 * its views once, then each showRendering call copies the rendering's glyph, texts and amount into
 * them.
 */
package com.squareup.refund

import android.view.View
import android.widget.TextView
import com.squareup.glyph.GlyphTypeface
import com.squareup.marin.widgets.ActionBarView
import com.squareup.marin.widgets.MarinActionBar
import com.squareup.marin.widgets.MarinGlyphMessage
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner

class CardPresentRefundLayoutRunner(private val view: View) :
    LayoutRunner<CardPresentRefundScreen> {
  private val actionBar: MarinActionBar = ActionBarView.findIn(view)
  private val message: MarinGlyphMessage = Views.findById(view, R.id.card_present_refund_message_panel)
  private val total: TextView = Views.findById(view, R.id.refund_total)

  override fun showRendering(
    rendering: CardPresentRefundScreen,
    containerHints: ContainerHints
  ) {
    // The config is rebuilt on every rendering, so the up button's X calls cancelRefund on the
    // latest rendering.
    actionBar.setConfig(MarinActionBar.Config.Builder()
        .setUpButtonGlyphNoText(GlyphTypeface.Glyph.X, view.resources.getString(R.string.cancel_refund))
        .setUpButtonEnabled(true)
        .showUpButton { rendering.cancelRefund() }
        .build())

    message.glyph = rendering.glyph
    // Title, message and amount are resolved against the view's context each time a rendering is
    // shown.
    message.title = rendering.title.evaluate(view.context)
    message.message = rendering.message.evaluate(view.context)
    total.text = rendering.refundAmount.evaluate(view.context)
  }

  companion object : AbstractWorkflowViewFactory.LayoutBinding<CardPresentRefundScreen> by AbstractWorkflowViewFactory.bindLayout(
      CardPresentRefundScreen::class,
      R.layout.contactless_cp_refund_view,
      { view: View -> CardPresentRefundLayoutRunner(view) }
  )
}
