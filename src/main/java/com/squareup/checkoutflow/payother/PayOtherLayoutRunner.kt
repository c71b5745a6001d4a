/*
 * Binds the pay-other tender layout to each PayOtherScreen rendering. The note field, action bar,
 * helper text, disclaimer text and record-payment button are looked up once, when the runner is
 * built. Every showRendering call then rewires back handling, the action bar, both texts and the
 * button click to the current rendering's callbacks. Because of that rewiring, the handlers always
 * call the latest rendering's lambdas rather than ones captured from an earlier frame.
 */
package com.squareup.checkoutflow.payother

import android.view.View
import android.widget.TextView
import com.squareup.debounce.Debouncers
import com.squareup.marin.widgets.ActionBarView
import com.squareup.marin.widgets.MarinActionBar
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.util.Views
import com.squareup.widgets.SelectableEditText
import javax.inject.Inject
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class PayOtherLayoutRunner private constructor(
  private val view: View,
  private val moneyFormatter: Formatter<Money>
) : LayoutRunner<PayOtherScreen> {
  private val paymentNote = Views.findById<SelectableEditText>(view, R.id.payment_note)
  private val actionBar: MarinActionBar = Views.findById<ActionBarView>(view, R.id.stable_action_bar).presenter
  private val helperText = Views.findById<TextView>(view, R.id.other_payment_type_helper_text)
  private val disclaimerText = Views.findById<TextView>(view, R.id.other_tender_disclaimer)
  private val tenderButton = Views.findById<View>(view, R.id.pay_other_record_payment_button)

  init {
    // Posting the focus request runs it later on the UI thread instead of during construction, so
    // the note field takes focus once the view is processed.
    paymentNote.post {
      paymentNote.requestFocus()
    }
  }

  override fun showRendering(
    rendering: PayOtherScreen,
    containerHints: ContainerHints
  ) {
    // The back handler is replaced on every render so that it cancels through the current
    // rendering's onCancelSelected.
    view.setBackHandler {
      rendering.onCancelSelected.invoke(Unit)
    }
    updateActionBar(rendering)

    // Both ids come from the workflow's per-tender-type mapping, so the two text views change with
    // the tender type.
    Views.setTextAndVisibility(disclaimerText, rendering.disclaimerTextId)
    Views.setTextAndVisibility(helperText, rendering.helperTextId)

    // The note is read at click time, not at render time, so the charge output carries whatever
    // text was typed last.
    tenderButton.setOnClickListener(Debouncers.debounce(View.OnClickListener {
      rendering.onChargeSelected.invoke(getNoteText())
    }))
  }

  private fun updateActionBar(rendering: PayOtherScreen) {
    // The up button label joins the formatted amount and the tender name with a space, for example
    // "$12.00 Check". It cancels the same way the back handler does. The primary button is hidden,
    // so the record-payment button is the only way to charge.
    val newConfig = actionBar.config.buildUpon()
        .setUpButtonTextBackArrow(
            "${moneyFormatter.format(rendering.amountDue)} ${rendering.tenderTypeDisplayName}"
        )
        .showUpButton { rendering.onCancelSelected.invoke(Unit) }
        .hidePrimaryButton()
        .setBackground(R.drawable.marin_white_border_bottom_light_gray_1px)
        .build()

    actionBar.setConfig(newConfig)
  }

  private fun getNoteText(): String {
    // Null editor text becomes an empty string, so onChargeSelected always receives a non-null
    // note.
    return paymentNote.text?.toString() ?: ""
  }

  /**
   * The factory lets the view come from the caller while the money formatter is injected.
   */
  internal class Factory @Inject constructor(
    private val moneyFormatter: Formatter<Money>
  ) {
    fun create(view: View): PayOtherLayoutRunner {
      return PayOtherLayoutRunner(view, moneyFormatter)
    }
  }
}
