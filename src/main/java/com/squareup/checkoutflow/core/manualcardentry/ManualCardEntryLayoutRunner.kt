/*
 * Shows ManualCardEntryScreen renderings in the manual card entry layout. Each showRendering call
 * resets the back handler, card editor, action bar, helper text and charge button listener, so
 * every handler closes over the newest rendering. Card editor callbacks toggle the PAN warning and
 * enable the charge button only while the editor holds a non-null card. Charging, from either the
 * button or the editor, hands that card to the rendering's onChargeClicked.
 */
package com.squareup.checkoutflow.core.manualcardentry

import android.view.View
import com.squareup.container.spot.Spots
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.glyph.GlyphTypeface
import com.squareup.marin.widgets.ActionBarView
import com.squareup.marin.widgets.MarinActionBar
import com.squareup.register.widgets.card.CardEditor
import com.squareup.register.widgets.card.CardPanValidationStrategy
import com.squareup.register.widgets.card.OnCardListener
import com.squareup.register.widgets.card.PartialCard
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views
import com.squareup.widgets.MessageView
import shadow.com.squareup.Card
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

internal class ManualCardEntryLayoutRunner(private val view: View) :
  LayoutRunner<ManualCardEntryScreen> {
  private val actionBarView = view.findViewById<ActionBarView>(R.id.stable_action_bar)
  private val cardEditor = view.findViewById<CardEditor>(R.id.manual_card_editor)
  private val payCardHelperText =
    view.findViewById<MessageView>(R.id.pay_card_screen_helper_text)
  private val panWarningMessage =
    view.findViewById<MessageView>(R.id.pay_card_screen_pan_warning)
  private val chargeCardButton =
    view.findViewById<View>(R.id.pay_credit_card_tender_button)

  override fun showRendering(
    rendering: ManualCardEntryScreen,
    containerHints: ContainerHints
  ) {
    // System back and the action bar up button both call the current rendering's onBack.
    view.setBackHandler { rendering.onBack() }

    // Runs on every rendering, so the card editor is re-initialized and refocused each time, not
    // only on first display.
    setUpCardEditor(rendering)
    updateRendering(rendering)
  }

  private fun updateRendering(rendering: ManualCardEntryScreen) {
    actionBarView.presenter.setConfig(actionBarConfig(rendering))
    payCardHelperText.text = rendering.linkSpanData.evaluate(view.context)
    // Debounced to filter rapid repeated taps; it passes cardEditor.card as it stands at click
    // time, and the listener is replaced on each rendering.
    chargeCardButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        rendering.onChargeClicked(cardEditor.card)
      }
    })
  }

  private fun actionBarConfig(rendering: ManualCardEntryScreen): MarinActionBar.Config {
    return MarinActionBar.Config.Builder()
        .setUpButtonGlyphAndText(GlyphTypeface.Glyph.BACK_ARROW, rendering.title.evaluate(view.context).toString())
        .hidePrimaryButton()
        .setBackground(R.drawable.noho_white_border_bottom_light_gray_1px)
        .showUpButton { rendering.onBack() }
        .build()
  }

  private fun setUpCardEditor(rendering: ManualCardEntryScreen) {
    setUpCardEditorListener(rendering)
    cardEditor.init(
        rendering.countryCode,
        true,
        CardPanValidationStrategy()
    )
    cardEditor.setCardInputHint(rendering.hint.evaluate(view.context))
    cardEditor.requestFocus()
  }

  private fun setUpCardEditorListener(rendering: ManualCardEntryScreen) {
    cardEditor.setOnCardListener(object : OnCardListener {
      override fun onCardChanged(card: PartialCard) {
      }

      // Hides the soft keyboard, then passes the editor's current card, not the callback argument,
      // to the rendering.
      override fun onChargeCard(card: Card) {
        Views.hideSoftKeyboard(view)
        rendering.onChargeClicked(cardEditor.card!!)
      }

      override fun onPanValid(
        card: Card,
        dip: Boolean
      ): Boolean {
        return false
      }

      override fun onCardValid(card: Card) {
        panWarningMessage.visibility = View.GONE
        updateChargeButton()
      }

      // Only the warning view's visibility changes here: it is shown when a warning is given and
      // hidden when the warning is null.
      override fun onCardInvalid(panWarning: Card.PanWarning?) {
        Views.setVisibleOrGone(panWarningMessage, panWarning != null)
        updateChargeButton()
      }
    })
  }

  /**
   * Enabled exactly when the editor reports a non-null card; called after each validity change.
   */
  private fun updateChargeButton() {
    chargeCardButton.isEnabled = cardEditor.card != null
  }

  /**
   * Binds this runner to ManualCardEntryScreen, inflating manual_card_entry into the right-hand
   * spot and creating one runner per inflated view.
   */
  companion object : AbstractWorkflowViewFactory.LayoutBinding<ManualCardEntryScreen> by AbstractWorkflowViewFactory.bindLayout(
      ManualCardEntryScreen::class,
      R.layout.manual_card_entry,
      ScreenHint(spot = Spots.RIGHT),
      { view -> ManualCardEntryLayoutRunner(view) }
  )
}
