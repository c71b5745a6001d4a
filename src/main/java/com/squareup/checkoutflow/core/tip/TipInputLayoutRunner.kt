/*
 * Draws the buyer-facing screen where a custom tip amount is typed in, driven by a TipInputScreen
 * rendering. Binding ties the layout to a Factory, which builds one runner for each inflated view.
 * The init block focuses the input field and shows the keyboard once the view is attached to a
 * window. Each showRendering call then rewires back handling, the action bar, the input scrubber,
 * the percentage hint and the confirm button from the latest rendering. The runner keeps the
 * active scrubbing watcher between renderings so the next rendering can detach it before
 * installing its own.
 */
package com.squareup.checkoutflow.core.tip

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.glyph.GlyphTypeface
import com.squareup.locale.LocaleOverrideFactory
import com.squareup.money.MoneyBuilder
import com.squareup.money.MoneyLocaleHelper
import com.squareup.money.MoneyScrubber
import com.squareup.money.WholeUnitAmountScrubber
import com.squareup.noho.NohoButton
import com.squareup.noho.NohoEditText
import com.squareup.phrase.Phrase
import com.squareup.sdk.reader.api.R
import com.squareup.text.ScrubbingTextWatcher
import com.squareup.ui.buyer.BuyerSpots
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.util.Percentage
import com.squareup.util.Views
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.text.setWorkflowText
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class TipInputLayoutRunner(
  private val view: View,
  private val moneyLocaleHelper: MoneyLocaleHelper,
) : LayoutRunner<TipInputScreen> {

  private val buyerActionBar = Views.findById<BuyerNohoActionBar>(view, R.id.buyer_action_bar)
  internal val inputField = Views.findById<NohoEditText>(view, R.id.input_field)
  private val confirmButton = Views.findById<NohoButton>(view, R.id.confirm_button)
  private val percentageHint = Views.findById<TextView>(view, R.id.percentage_hint)
  /**
   * Holds the watcher installed by the previous showRendering; it is null until the first
   * rendering and is kept only so the next rendering can detach it.
   */
  private var customTipScrubber: ScrubbingTextWatcher? = null

  init {
    if (ViewCompat.isAttachedToWindow(view)) {
      // Posting runs the focus request on a later pass of the view's message queue rather than
      // during construction.
      inputField.post { inputField.focusAndShowKeyboard() }
    } else {
      view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
          // The listener removes itself so the field is focused only on the first attach.
          view.removeOnAttachStateChangeListener(this)
          inputField.post { inputField.focusAndShowKeyboard() }
        }

        override fun onViewDetachedFromWindow(v: View) = Unit
      })
    }
  }

  override fun showRendering(
    rendering: TipInputScreen,
    containerHints: ContainerHints
  ) {
    val themedContext = view.context
    val themedFactory = LocaleOverrideFactory(themedContext, rendering.buyerLocale)

    // The back press and the action bar's up arrow both call onExitCustomClicked.
    view.setBackHandler { rendering.onExitCustomClicked() }

    buyerActionBar.setBuyerLocale(rendering.buyerLocale)
    buyerActionBar.setupUpGlyph(GlyphTypeface.Glyph.BACK_ARROW) { rendering.onExitCustomClicked() }
    buyerActionBar.setTitle(rendering.title)
    buyerActionBar.setSubtitle(rendering.subtitle)

    // This runs before the rendering's text is applied, so the hint reflects whatever the field
    // already held.
    updatePercentageHint(rendering, themedFactory)

    // The scrubber is replaced before the text is set, so the watcher for this rendering's
    // currency and maximum is already in place when the value arrives.
    formatTipInput(themedFactory, rendering)
    inputField.setWorkflowText(rendering.tipInput)
    // The empty-field hint is a zero amount in the rendering's currency, formatted for the buyer's
    // locale.
    inputField.hint = themedFactory.moneyFormatter.format(MoneyBuilder.of(0L, rendering.currencyCode))

    confirmButton.text = themedFactory.res.getString(R.string.add)
    confirmButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        rendering.onInformationEntered()
      }
    })
  }

  private fun updatePercentageHint(
    rendering: TipInputScreen,
    themedFactory: LocaleOverrideFactory
  ) {
    val currentInput = inputField.text.toString()
    // Empty input returns without changing the hint's visibility or text.
    if (currentInput.isEmpty()) {
      return
    }
    val totalAmountCents = rendering.totalAmount.amount
    // Text that yields no money counts as a zero tip, which hides the hint.
    val tipAmountCents = moneyLocaleHelper.extractMoney(currentInput)?.amount ?: 0L
    // The tip is divided by the total to get a rate, so a 150-cent tip on a 1000-cent total gives
    // 0.15; Percentage converts that rate and the result is rounded to a whole number.
    val percentage = kotlin.math.round(
        Percentage.fromRate(
            tipAmountCents.toDouble() / totalAmountCents
        ).toDouble()
    )
        .toInt()

    // The hint is hidden for 0%.
    val showEarlierTipHint = percentage > 0
    Views.setVisibleOrGone(
        percentageHint,
        showEarlierTipHint
    )

    if (showEarlierTipHint) {
      percentageHint.text = Phrase.from(
          themedFactory.resources,
          R.string.buyer_display_tip_percentage_hint
      )
          .put("percent", percentage)
          .format()
          .toString()
    }
  }

  private fun formatTipInput(
    themedFactory: LocaleOverrideFactory,
    rendering: TipInputScreen
  ) {
    // Without this removal, each rendering would stack another scrubber on the same field.
    customTipScrubber?.let {
      moneyLocaleHelper.unconfigure(inputField, it)
    }
    // Each scrubber is built for the rendering's currency and limits entry to customTipMaxMoney,
    // using the buyer-locale formatter.
    val scrubber = MoneyScrubber(
        rendering.currencyCode,
        themedFactory.moneyFormatter,
        rendering.customTipMaxMoney.amount,
        WholeUnitAmountScrubber.ZeroState.NOT_BLANKABLE
    )
    customTipScrubber = moneyLocaleHelper.configure(inputField, scrubber)
  }

  /**
   * Registers this runner for TipInputScreen, inflating buyer_input_view into the BUYER_RIGHT spot
   * and creating each runner through Factory.
   */
  class Binding(factory: TipInputLayoutRunner.Factory) :
      AbstractWorkflowViewFactory.LayoutBinding<TipInputScreen> by AbstractWorkflowViewFactory.bindLayout(
          TipInputScreen::class,
          R.layout.buyer_input_view,
          ScreenHint(spot = BuyerSpots.BUYER_RIGHT),
          { view -> factory.create(view) }
      )

  /**
   * The injected MoneyLocaleHelper is shared by every runner this factory creates; the view is the
   * only input that differs per runner.
   */
  class Factory @Inject constructor(
    private val moneyLocaleHelper: MoneyLocaleHelper
  ) {
    fun create(view: View) =
        TipInputLayoutRunner(view, moneyLocaleHelper)
  }
}
