/*
 * Shows StatusScreen renderings in the status_view layout, placed in the right spot. The
 * constructor looks up the action bar and glyph views once and adds an inflated spinner glyph to
 * the glyph container. Each rendering then sets the action bar texts and the glyph title and
 * message, and drives the spinner from the screen state. Back presses are swallowed for as long as
 * the view exists.
 */
package com.squareup.checkoutflow.core.networkprocessingui

import android.view.View
import android.view.ViewGroup
import com.squareup.container.spot.Spots
import com.squareup.marin.widgets.MarinSpinnerGlyph
import com.squareup.marketfont.MarketTextView
import com.squareup.sdk.reader.api.R
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.util.Strings
import com.squareup.util.Views
import com.squareup.widgets.MessageView
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class StatusLayoutRunner(view: View) : LayoutRunner<StatusScreen> {

  private val buyerActionBar: BuyerNohoActionBar = view.findViewById(R.id.buyer_action_bar)
  private val glyphMessage: MessageView = view.findViewById(R.id.glyph_message)
  private val glyphTitle: MarketTextView = view.findViewById(R.id.glyph_title)
  /**
   * The spinner is inflated without a parent and attached in init, so this one instance is reused
   * by every later rendering.
   */
  private val spinnerGlyph =
    View.inflate(view.context, R.layout.auth_spinner_glyph, null) as MarinSpinnerGlyph

  private val context = view.context

  init {
    Views.findById<ViewGroup>(view, R.id.glyph_container)
        .addView(spinnerGlyph)

    // Back presses are ignored on this screen.
    view.setBackHandler { }
  }

  override fun showRendering(
    rendering: StatusScreen,
    containerHints: ContainerHints
  ) {
    buyerActionBar.setTitle(rendering.title)

    // A null subtitle hides the subtitle instead of setting empty text.
    if (rendering.subtitle == null) buyerActionBar.hideSubtitle()
    else buyerActionBar.setSubtitle(rendering.subtitle)

    buyerActionBar.hideUpGlyph()

    glyphTitle.text = rendering.glyphTitle.evaluate(context)

    // A message that is null or blank collapses the view with GONE so it takes no space; any other
    // text makes it visible.
    val message = rendering.glyphMessage?.evaluate(context)
    glyphMessage.text = message
    if (!Strings.isBlank(message)) {
      glyphMessage.visibility = View.VISIBLE
    } else {
      glyphMessage.visibility = View.GONE
    }

    // Every Processing rendering calls reset, not just the first one. Processed calls
    // transitionToSuccess on the same spinner.
    when (rendering.state) {
      is StatusScreen.StatusScreenState.Processing -> spinnerGlyph.reset()
      StatusScreen.StatusScreenState.Processed -> {
        spinnerGlyph.transitionToSuccess()
      }
    }

  }

  /**
   * The companion is the view binding: it ties StatusScreen to status_view with a right-spot hint
   * and builds one runner per inflated view.
   */
  companion object : AbstractWorkflowViewFactory.LayoutBinding<StatusScreen> by AbstractWorkflowViewFactory.bindLayout(
      StatusScreen::class,
      R.layout.status_view,
      ScreenHint(spot = Spots.RIGHT),
      runnerConstructor = ::StatusLayoutRunner
  )
}
