/*
 * Binds each PayCashScreen rendering to the pay_cash layout for a cash payment. The constructor
 * looks up the views once and limits which keys the amount field accepts. Each showRendering call
 * then rewires the back handler, action bar, tender button and amount field from the latest
 * rendering. The companion object registers this runner for the screen, with the soft keyboard
 * hidden.
 */
package com.squareup.checkoutflow.cash

import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import com.squareup.glyph.GlyphTypeface
import com.squareup.marin.widgets.ActionBarView
import com.squareup.marin.widgets.MarinActionBar
import com.squareup.sdk.reader.api.R
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.SoftInputMode
import shadow.com.squareup.workflow.text.setWorkflowText
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler
import com.squareup.debounce.DebouncedOnClickListener

class PayCashLayoutRunner(
  private val view: View
) : LayoutRunner<PayCashScreen> {
  private val actionBarView = view.findViewById<ActionBarView>(R.id.stable_action_bar)

  private val tenderButton = view.findViewById<View>(R.id.pay_cash_tender_button)
  private val payCashAmount = view.findViewById<EditText>(R.id.pay_cash_amount)

  init {
    // Only digits, the dollar sign and the period can be typed; it is set once because the same
    // field is reused across renderings.
    payCashAmount.keyListener = DigitsKeyListener.getInstance("$0123456789.")
  }

  override fun showRendering(
    rendering: PayCashScreen,
    containerHints: ContainerHints
  ) {
    // The handler is replaced on every rendering, so back always calls the newest rendering's
    // callback.
    view.setBackHandler { rendering.onBack() }

    actionBarView.presenter.setConfig(actionBarConfig(rendering))

    // A non-null callback enables the button behind a debounced listener; null disables it and
    // clears the listener.
    rendering.onTenderClicked?.let { onTenderClicked ->
      tenderButton.isEnabled = true
      tenderButton.setOnClickListener(object : DebouncedOnClickListener() {
        override fun doClick(view: View) = onTenderClicked()
      })
    } ?: run {
      tenderButton.isEnabled = false
      tenderButton.setOnClickListener(null)
    }
    payCashAmount.setWorkflowText(rendering.enteredAmount)
    payCashAmount.hint = rendering.hint.evaluate(view.context)
  }

  /**
   * The up arrow shows the evaluated title and calls onBack, the same as system back.
   */
  private fun actionBarConfig(rendering: PayCashScreen): MarinActionBar.Config = MarinActionBar.Config.Builder()
      .setUpButtonGlyphAndText(GlyphTypeface.Glyph.BACK_ARROW, rendering.title.evaluate(view.context).toString())
      .hidePrimaryButton()
      .setBackground(R.drawable.noho_white_border_bottom_light_gray_1px)
      .showUpButton { rendering.onBack() }
      .build()

  /**
   * Delegates the layout binding to bindLayout, which constructs a runner for each inflated
   * pay_cash view.
   */
  companion object : AbstractWorkflowViewFactory.LayoutBinding<PayCashScreen> by AbstractWorkflowViewFactory.bindLayout(
      screenClass = PayCashScreen::class,
      layoutId = R.layout.pay_cash,
      hint = ScreenHint(softInputMode = SoftInputMode.HIDDEN),
      constructor = ::PayCashLayoutRunner
  )
}
