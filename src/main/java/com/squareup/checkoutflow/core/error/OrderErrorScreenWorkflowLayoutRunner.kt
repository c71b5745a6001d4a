/*
 * Renders an order-error screen onto an already inflated layout. The view lookups run once at
 * construction, and a warning glyph is inflated and added to the glyph container then as well.
 * After that, each showRendering call rewrites the action bar title and subtitle, the glyph title
 * and message, the primary button and the back handling from the new rendering. The companion
 * object ties the screen class to the order_error_workflow layout and builds one runner for each
 * inflated view.
 */
package com.squareup.checkoutflow.core.error

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.glyph.GlyphTypeface
import com.squareup.glyph.SquareGlyphView
import com.squareup.noho.NohoButton
import com.squareup.sdk.reader.api.R
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.ui.resources.TextModel
import com.squareup.util.Preconditions
import com.squareup.util.Strings
import com.squareup.util.Views
import com.squareup.widgets.MessageView
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class OrderErrorScreenWorkflowLayoutRunner(
  private val view: View
) : LayoutRunner<OrderErrorScreenWorkflowScreen> {

  private val context: Context = view.context

  private val buyerActionBar = Views.findById<BuyerNohoActionBar>(view, R.id.buyer_action_bar)
  private val spinnerTitle = Views.findById<TextView>(view, R.id.glyph_title)
  private val spinnerMessage = Views.findById<MessageView>(view, R.id.glyph_message)
  private val actionButton =
    Views.findById<NohoButton>(view, R.id.payment_processing_primary_button)

  init {
    // The glyph is inflated without a parent and then attached by hand, so it is added only once
    // for the life of this runner.
    View.inflate(
        view.context, R.layout.checkout_glyph_view, null
    ).apply {
      (this as SquareGlyphView).setGlyph(GlyphTypeface.Glyph.CIRCLE_WARNING)
    }.also {
      Views.findById<ViewGroup>(view, R.id.glyph_container).addView(it)
    }
  }

  override fun showRendering(
    rendering: OrderErrorScreenWorkflowScreen,
    containerHints: ContainerHints
  ) {
    with(rendering) {
      setTotal(buyerActionBarTitle)
      setSpinnerTitleText(glyphTitle.evaluate(context))
      setSpinnerMessageText(glyphMessage.evaluate(context))
      setUpActionButton(action, context)
      // Both the system back handler and the X up glyph call the same onBack, and both are set
      // again on every rendering, so the latest callback is always the one used.
      view.setBackHandler { rendering.onBack() }
      buyerActionBar.setupUpGlyph(GlyphTypeface.Glyph.X) { rendering.onBack() }

      // Hiding the subtitle when it is null keeps a subtitle from an earlier rendering from
      // staying on screen.
      buyerActionSubtitle?.let { buyerActionBar.setSubtitle(it) } ?: buyerActionBar.hideSubtitle()
    }
  }

  private fun setUpActionButton(
    action: Action,
    buyerContext: Context
  ) {
    when (action) {
      is Action.HasAction -> {
        actionButton.text = action.title.evaluate(buyerContext)
        // A new listener replaces the old one on each rendering, so a click always runs the
        // current action.
        actionButton.setOnClickListener(object : DebouncedOnClickListener() {
          override fun doClick(v: View) {
            action.action()
          }
        })
        // The button is made visible again here because a NoAction rendering before this one may
        // have set it gone.
        Views.setVisible(actionButton)
      }
      is Action.NoAction -> Views.setGone(actionButton)
    }
  }

  private fun setTotal(total: TextModel<out CharSequence>) {
    buyerActionBar.setTitle(total)
  }

  private fun setSpinnerTitleText(title: String) {
    // A blank glyph title fails this precondition.
    Preconditions.nonBlank(title, "title")
    spinnerTitle.text = title
  }

  private fun setSpinnerMessageText(message: String) {
    if (!Strings.isBlank(message)) {
      spinnerMessage.visibility = View.VISIBLE
      spinnerMessage.text = message
    } else {
      // INVISIBLE rather than GONE keeps the message's space in the layout, so the surrounding
      // views do not shift.
      spinnerMessage.visibility = View.INVISIBLE
    }
  }

  companion object : AbstractWorkflowViewFactory.LayoutBinding<OrderErrorScreenWorkflowScreen> by AbstractWorkflowViewFactory.bindLayout(
      OrderErrorScreenWorkflowScreen::class, R.layout.order_error_workflow,
      { view: View -> OrderErrorScreenWorkflowLayoutRunner(view) }
  )
}
