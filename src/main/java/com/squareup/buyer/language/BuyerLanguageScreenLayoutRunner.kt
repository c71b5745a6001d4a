/*
 * Binds the buyer language selection layout to a BuyerLanguageScreen rendering. The companion
 * object registers the layout, the screen class and a hint to place it below, and it builds one
 * runner for each inflated view. The constructor looks up the up glyph and the four language rows
 * once. Each showRendering call then sets the labels and reattaches the handlers. Picking a row
 * reports that row's locale, and the up glyph or back cancels.
 */
package com.squareup.buyer.language

import android.view.View
import android.widget.TextView
import com.squareup.container.spot.Spots
import com.squareup.debounce.onClickDebounced
import com.squareup.sdk.reader.api.R
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class BuyerLanguageScreenLayoutRunner(
  private val view: View
) : LayoutRunner<BuyerLanguageScreen> {
  private val upGlyph = view.findViewById<View>(R.id.buyer_actionbar_up_glyph)
  private val selectEnglish = view.findViewById<TextView>(R.id.buyer_select_canada_english)
  private val selectFrench = view.findViewById<TextView>(R.id.buyer_select_canada_french)
  private val selectSpanish = view.findViewById<TextView>(R.id.buyer_select_spanish)
  private val selectJapanese = view.findViewById<TextView>(R.id.buyer_select_japanese)

  override fun showRendering(
    rendering: BuyerLanguageScreen,
    containerHints: ContainerHints
  ) {
    // These handlers are reset on every rendering, so they call the current rendering's callbacks
    // and not those of the first one shown.
    upGlyph.onClickDebounced { rendering.cancel() }
    view.setBackHandler { rendering.cancel() }

    configureTextView(selectEnglish, rendering.englishDisplay, rendering)
    configureTextView(selectFrench, rendering.canadianFrenchDisplay, rendering)
    configureTextView(selectSpanish, rendering.usSpanishDisplay, rendering)
    configureTextView(selectJapanese, rendering.japaneseDisplay, rendering)
  }

  /**
   * Sets the row's label and wires a debounced click that reports the locale belonging to that
   * row.
   */
  private fun configureTextView(
    textView: TextView,
    localeAndDisplayText: LocaleAndDisplayText,
    rendering: BuyerLanguageScreen
  ) {
    textView.text = localeAndDisplayText.displayText
    textView.onClickDebounced { rendering.onLocaleSelected(localeAndDisplayText.locale) }
  }

  companion object : AbstractWorkflowViewFactory.LayoutBinding<BuyerLanguageScreen> by AbstractWorkflowViewFactory.bindLayout(
      screenClass = BuyerLanguageScreen::class,
      layout = R.layout.buyer_language_select_view,
      hint = ScreenHint(spot = Spots.BELOW),
      layoutRunnerFactory = ::BuyerLanguageScreenLayoutRunner
  )
}
